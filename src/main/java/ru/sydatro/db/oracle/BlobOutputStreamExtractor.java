/*
 * Gets a binary output stream for writing into a Blob, which must be an Oracle BLOB or the cast
 * throws ClassCastException.
 */
package ru.sydatro.db.oracle;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import oracle.sql.BLOB;

public class BlobOutputStreamExtractor implements ru.sydatro.db.BlobOutputStreamExtractor {
    
    public OutputStream getBlobOutputStream(final Blob b) throws SQLException {
        return ((BLOB)b).getBinaryOutputStream();
    }
    
}
