/*
 * Copies a Blob's whole contents into a byte array, failing with EOFException if the binary stream
 * is shorter than the reported length, and recreates a Blob from those bytes through the input
 * stream's connection.
 */
package ru.sydatro.db.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.SQLException;

final class BLOBData implements ReplacedObject {

    private static final long serialVersionUID = -1199724959586012633L;
    
    private final byte[] data;
    BLOBData(final Blob blob) throws SQLException, IOException {
        data = new byte[(int) blob.length()];
        new DataInputStream(blob.getBinaryStream()).readFully(data);
    }

    public Object restoreOriginal(final SQLObjectInputStream sois) throws IOException, SQLException {
        return sois.getConnection().createBlob(data);
    }

}
