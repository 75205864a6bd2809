/*
 * Captures a JDBC Array for Java serialization as its type ID, taken from the output stream's
 * connection, plus the data returned by getArray, and on deserialization rebuilds an Array through
 * the input stream's connection with createArray. Data that is not an array at all is passed
 * through the output stream's replaceObject before being stored, and restoreOriginal routes
 * non-Object[] data through resolveObject.
 */
package ru.sydatro.db.io;

import java.io.IOException;
import java.sql.Array;
import java.sql.SQLException;
import java.util.Arrays;

import ru.sydatro.NullObject;

final class ArrayData implements ReplacedObject {

    private static final long serialVersionUID = -125721346264055232L;

    private final Object typeID;
    private final Object arrayData;
    ArrayData(final Array array, final SQLObjectOutputStream out) throws SQLException, IOException {
        typeID = out.getConnection().getArrayTypeID(array);
        // getArray may return null; null data is stored and later handed to createArray as is.
        Object data = array.getArray();
        if(data != null) {
            final Class dataClass = data.getClass();
            if(dataClass.isArray()) {
                if(NullObject.EMPTY_OBJECT_ARRAY.getClass().isAssignableFrom(dataClass)) {
                    final Object[] dataArray = ((Object[]) data).clone();
                    for(int i = 0; i < dataArray.length; i++) 
                        dataArray[i] = out.replaceObject(dataArray[i]);
                }
            } else data = out.replaceObject(data);
        }
        arrayData = data;
    }

    public Object restoreOriginal(final SQLObjectInputStream sois) throws IOException, SQLException {
        Object restoredData = arrayData;
        if(restoredData != null) {
            // Primitive arrays fail this Object[] check and go to the else branch, where
            // resolveObject returns them unchanged because they are not ReplacedObject instances.
            if(NullObject.EMPTY_OBJECT_ARRAY.getClass().isAssignableFrom(restoredData.getClass())) {
                final Object[] arrData = ((Object[]) restoredData).clone();
                for(int i = 0; i < arrData.length; i++) arrData[i] = sois.resolveObject(arrData[i]);
            } else {
                restoredData = sois.resolveObject(restoredData);
            }
        }
        return sois.getConnection().createArray(typeID, restoredData);
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", typeID=").append(typeID).append(", arrayData=");
        if(NullObject.EMPTY_OBJECT_ARRAY.getClass().isAssignableFrom(arrayData.getClass())) 
            sb.append(Arrays.asList((Object[]) arrayData));
        else sb.append(arrayData);
        return sb.toString();
    }

}
