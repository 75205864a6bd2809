/*
 * Vendor hook that builds Blob and Clob values on a connection from bytes or from a string.
 */
package ru.sydatro.db;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

public interface SQLLOBFactory {

    Blob createBlob(Connection conn, byte[] blobData) throws SQLException, IOException;

    Clob createClob(Connection conn, String clobData) throws SQLException, IOException;

}
