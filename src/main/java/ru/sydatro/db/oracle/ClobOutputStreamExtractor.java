/*
 * Gives byte (ASCII) and character writers into a Clob by casting it to the Oracle CLOB type, so
 * any other Clob implementation throws ClassCastException.
 */
package ru.sydatro.db.oracle;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import oracle.sql.CLOB;

public class ClobOutputStreamExtractor implements ru.sydatro.db.ClobOutputStreamExtractor {

    public OutputStream getClobOutputStream(final Clob c) throws SQLException {
        return ((CLOB)c).getAsciiOutputStream();
    }

    public Writer getClobWriter(final Clob c) throws SQLException {
        return ((CLOB)c).getCharacterOutputStream();
    }

}
