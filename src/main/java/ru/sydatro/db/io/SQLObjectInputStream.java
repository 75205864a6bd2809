package ru.sydatro.db.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.SQLException;

import ru.sydatro.db.defined.PredefinedConnection;

/**
 * This extension of ObjectInputStream resolves SQL objects and arrays. 
 */
public class SQLObjectInputStream extends ObjectInputStream {
    
    /**
     * Restored SQL objects are created on this connection; ReplacedObject implementations reach it
     * through getConnection.
     */
    private final PredefinedConnection conn;

    /**
     * Creates object that will recreate SQL object using the connection.
     *
     * @param in the stream to read data from.
     * @param conn the connection for SQL object restoration.
     * @throws IOException
     *             if something went wrong.
     */
    public SQLObjectInputStream(final InputStream in, final PredefinedConnection conn) throws IOException {
        super(in);
        this.conn = conn;
        // Without this, the stream never calls resolveObject and ReplacedObject holders would
        // reach the caller unchanged.
        enableResolveObject(true);
    }
    
    PredefinedConnection getConnection() {
        return conn;
    }
    
    /**
     * If the object is an instance of ReplacedObject, it will be restored.
     */
    protected Object resolveObject(final Object obj) throws IOException {
        Object ret = null;
        // SQLException is not an IOException, so it is wrapped to fit the resolveObject signature.
        // The message names the holder that failed.
        try {
            return ret = (obj instanceof ReplacedObject ? ((ReplacedObject)obj).restoreOriginal(this) : obj);
        } catch(final SQLException ex) {
            ex.printStackTrace();
            throw new IOException("SQLException " + ex + " occured while restoring original SQLObject from " + obj);
        }
    }

}
