package ru.sydatro.db.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Struct;

import ru.sydatro.UnexpectedException;
import ru.sydatro.db.defined.PredefinedConnection;

/**
 * This extension of ObjectOutputStream replaces SQL objects and arrays with
 * some ReplacedObject decendants.
 */
public class SQLObjectOutputStream extends ObjectOutputStream {

    /**
     * Source connection. ArrayData and StructData read their type IDs through it.
     */
    private final PredefinedConnection conn;

    /**
     * Creates object that will replace SQL objects with the appropriate placeholder.
     *
     * @param out the stream to write data to.
     * @param conn the connection where SQL objects came from.
     * @throws IOException
     *             if something went wrong.
     */
    public SQLObjectOutputStream(final OutputStream out, final PredefinedConnection conn) throws IOException {
        super(out);
        this.conn = conn;
        // ObjectOutputStream calls replaceObject only once this is enabled.
        enableReplaceObject(true);
    }

    PredefinedConnection getConnection() {
        return conn;
    }

    /**
     * An object implementing Blob, Clob, Array or Struct is replaced by the
     * appropriate ReplacedObject decendant. Other serializable objects are
     * returned as is, otherwise UnexpectedException will be thrown.
     */
    protected Object replaceObject(final Object obj) throws IOException {
        Object ret = null;
        try {
            // For a driver object implementing several of these interfaces the first match wins:
            // Blob, then Clob, then Array, then Struct.
            if (obj instanceof Blob)
                return ret = replaceBLOB((Blob) obj);
            else if (obj instanceof Clob)
                return ret = replaceCLOB((Clob) obj);
            else if (obj instanceof Array)
                return ret = replaceArray((Array) obj);
            else if(obj instanceof Struct)
                return ret = replaceStruct((Struct) obj);
        } catch (final SQLException ex) {
            // replaceObject may only throw IOException, so the SQLException text is carried in
            // one.
            throw new IOException("Unexpected SQLException :" + ex + " occured while replacing object=" + obj);
        }
        // null passes through, and Serializable objects are written by the normal mechanism.
        if (obj == null || obj instanceof Serializable) return obj;
        // Any other object could not be serialized, so it is rejected here with its class named.
        throw new UnexpectedException(this, "Unknown SQL object type:" + obj.getClass() + ", obj=" + obj);
    }

    /**
     * Creates ReplacedObject that replaces SQL object represented by passed Blob.
     */
    protected BLOBData replaceBLOB(final Blob blob) throws IOException, SQLException {
        return new BLOBData(blob);
    }

    /**
     * Creates ReplacedObject that replaces SQL object represented by passed Clob.
     */
    protected CLOBData replaceCLOB(final Clob clob) throws IOException, SQLException {
        return new CLOBData(clob);
    }

    /**
     * Creates ReplacedObject that replaces SQL object represented by passed Array.
     */
    protected ArrayData replaceArray(final Array array) throws IOException, SQLException {
        // This stream is passed so the holder can read the type ID and send nested values back
        // through replaceObject.
        return new ArrayData(array, this);
    }

    /**
     * Creates ReplacedObject that replaces SQL object represented by passed Struct.
     */
    protected StructData replaceStruct(final Struct struct) throws IOException, SQLException {
        return new StructData(struct, this);
    }

}
