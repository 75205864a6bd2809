/*
 * Serializes an object through a GZIP stream into a byte array and back again. Saver subclasses
 * store only that compressed array; on deserialization readResolve swaps the Saver for the
 * decompressed object. Serialization and stream failures are rethrown as
 * UnexpectedNestedException.
 */
package ru.sydatro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ru.sydatro.UnexpectedNestedException;

/**
 * Упрощенный механизм для статической компрессии объектов.
 * <p>
 * @see java.io.Serializable
 */
public class Compressor {
    
    public static byte[] toGZIPpedArray( Serializable obj ) {
        try {
            ByteArrayOutputStream bos;
            ObjectOutputStream oos = new ObjectOutputStream( 
                    new GZIPOutputStream(
                            bos = new ByteArrayOutputStream( 25000 )
                    )
            );
            oos.writeObject( obj );
            // Closing finishes the GZIP trailer and flushes buffered bytes; reading bos before
            // this would give a truncated array.
            oos.close();
            return bos.toByteArray();
        } catch (IOException ex) {
            throw new UnexpectedNestedException( Compressor.class.getName(),
                "Error while compressing obj=" + obj, ex );
        }
    }

    public static Serializable fromGZIPpedArray( byte[] array ) {
        try {
            ObjectInputStream ois = new ObjectInputStream( 
                    new GZIPInputStream( 
                            new ByteArrayInputStream( array )
                    )
            );
            Serializable ret;
            ret = (Serializable) ois.readObject();
            ois.close();
            return ret;
        } catch (Exception ex) {
            throw new UnexpectedNestedException( Compressor.class.getName(),
                "Error while decompressing gzipped object", ex );
        }
    }
    
    public abstract static class Saver implements Serializable {
        private final byte[] data;

        /**
         * Compresses at construction, so later changes to serObj are not captured.
         */
        protected Saver( Serializable serObj ) {
            data = Compressor.toGZIPpedArray( serObj );
        }

        /**
         * A reader of a serialized Saver receives the original object, not the Saver.
         */
        protected Object readResolve() throws ObjectStreamException {
            return Compressor.fromGZIPpedArray( data );
        }
    }

}
