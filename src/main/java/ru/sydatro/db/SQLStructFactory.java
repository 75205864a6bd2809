/*
 * Vendor hook to build a JDBC Struct from a type identifier and field values and to read a
 * struct's type identifier back.
 */
package ru.sydatro.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

public interface SQLStructFactory {
    Struct createStruct(Connection conn, Object structTypeID, Object[] fields) throws SQLException;

    Object getStructTypeID(Struct s) throws SQLException;
}
