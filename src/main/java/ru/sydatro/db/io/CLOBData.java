/*
 * Copies a Clob's characters into a serializable String and recreates a Clob from it through the
 * input stream's connection.
 */
package ru.sydatro.db.io;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

final class CLOBData implements ReplacedObject {

    private static final long serialVersionUID = -630192987945962440L;
    
    private final String data;
    CLOBData(final Clob clob) throws SQLException, IOException {
        final char[] cdata = new char[(int)clob.length()];
        final Reader reader = clob.getCharacterStream();
        // Reads chunks until the buffer is full or the reader hits end of stream, leaving unread
        // slots as zero chars.
        for(int off = 0, n; off < cdata.length && (n = reader.read(cdata, off, cdata.length - off)) != -1; off += n);
        data = String.valueOf(cdata);
    }

    public Object restoreOriginal(final SQLObjectInputStream sois) throws IOException, SQLException {
        return sois.getConnection().createClob(data);
    }

}
