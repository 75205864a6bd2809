/*
 * Vendor hook to build a JDBC Array of a given type from elements and to read back an existing
 * array's type identifier.
 */
package ru.sydatro.db;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;

public interface SQLArrayFactory {
   public Array createArray(Connection conn, Object typeID, Object elems) throws SQLException;

   public Object getArrayTypeID(Array a) throws SQLException;
}
