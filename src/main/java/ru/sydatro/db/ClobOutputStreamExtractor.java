/*
 * Vendor hook that opens byte or character output into a Clob; LobUtils uses getClobWriter to
 * write strings.
 */
package ru.sydatro.db;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public interface ClobOutputStreamExtractor {
    public OutputStream getClobOutputStream(Clob clob) throws SQLException;

    public Writer getClobWriter(Clob clob) throws SQLException;
}
