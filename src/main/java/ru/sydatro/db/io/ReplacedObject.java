package ru.sydatro.db.io;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * The interface to recreate SQL object on deserialization.
 */
interface ReplacedObject extends Serializable {

    /**
     * Returns original SQL object. Implementation can use passed input stream.
     *
     * @param sois
     *            the extended version of ObjectInputStream with a method to
     *            access the connection.
     * @return recreated SQL object.
     * @throws IOException
     *             if something went wrong with the stream.
     * @throws SQLException
     *             if something went wrong with SQL engine.
     */
    Object restoreOriginal(final SQLObjectInputStream sois) throws IOException, SQLException;

}
