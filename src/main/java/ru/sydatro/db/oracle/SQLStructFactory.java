/*
 * Converts between Oracle STRUCT values and type IDs: getStructTypeID reads the unqualified type
 * name from the descriptor, and createStruct builds a STRUCT after qualifying that name with the
 * synonym owner from SynonymsFinder when one exists.
 */
package ru.sydatro.db.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class SQLStructFactory implements ru.sydatro.db.SQLStructFactory {

    private StructDescriptor getStructDescriptor(final Connection conn, final Object structTypeID) throws SQLException {
        String typeName = structTypeID.toString();
        final String owner = SynonymsFinder.getOwner(conn, typeName);
        // For example TYPE_T owned by APP becomes APP.TYPE_T; an empty owner leaves the name
        // unchanged.
        if(owner != null && owner.length() > 0) typeName = owner + '.' + typeName;
        return StructDescriptor.createDescriptor(typeName, conn);
    }
    
    public Struct createStruct(final Connection conn, final Object structTypeID, final Object[] structAttributes) throws SQLException {
        return new STRUCT(getStructDescriptor(conn, structTypeID), conn, structAttributes);
    }

    public Object getStructTypeID(final Struct struct) throws SQLException {
        return ((STRUCT)struct).getDescriptor().getSQLName().getName();
    }
    
}
