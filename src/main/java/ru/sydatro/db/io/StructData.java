/*
 * Serializes a JDBC Struct as its type ID from the output stream's connection and its attribute
 * values, each passed through replaceObject so nested Blob, Clob, Array or Struct attributes
 * become replacement objects; restoreOriginal resolves each attribute back through the input
 * stream and rebuilds the Struct with createStruct.
 */
package ru.sydatro.db.io;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Arrays;

final class StructData implements ReplacedObject {

    private static final long serialVersionUID = 2940165226753024152L;

    private final Object typeID;
    private final Object[] structData;
    StructData(final Struct struct, final SQLObjectOutputStream out) throws SQLException, IOException {
        typeID = out.getConnection().getStructTypeID(struct);
        structData = struct.getAttributes().clone();
        for(int i = 0; i < structData.length; i++) structData[i] = out.replaceObject(structData[i]);
    }

    public Object restoreOriginal(final SQLObjectInputStream sois) throws IOException, SQLException {
        final Object[] ret = structData.clone();
        for(int i = 0; i < ret.length; i++) ret[i] = sois.resolveObject(ret[i]);
        return sois.getConnection().createStruct(typeID, ret);
    }

    public String toString() {
        return super.toString() + ", typeID=" + typeID + ", structData=" + Arrays.asList(structData); //wraps to list for arrays
    }

}
