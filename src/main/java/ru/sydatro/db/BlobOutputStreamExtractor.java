/*
 * Vendor hook that opens a stream for writing a Blob's content; LobUtils picks an implementation
 * by the Blob's package.
 */
package ru.sydatro.db;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public interface BlobOutputStreamExtractor {
    public OutputStream getBlobOutputStream(Blob blob) throws SQLException;
}
