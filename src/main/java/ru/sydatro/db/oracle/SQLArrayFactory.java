/*
 * Builds and inspects Oracle arrays: getArrayTypeID reads the unqualified type name from an
 * ARRAY's descriptor, and createArray turns such a name back into an ArrayDescriptor, prefixing
 * the synonym owner found by SynonymsFinder, before constructing the ARRAY from the elements
 * returned by wrapArrayElements.
 */
package ru.sydatro.db.oracle;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Oracle JDBC driver cannot resolve table names that were represented with synonyms, hence the solution - wrap array's elements in locally declared classes
 * that contain correct (with schema name) type name and delegate on-sql-stream calls to the actual element.
 */
public class SQLArrayFactory implements ru.sydatro.db.SQLArrayFactory {

    /**
     * Reports the schema-qualified name from getSQLTypeName while forwarding readSQL and writeSQL
     * to the wrapped element unchanged.
     */
    private static class SQLDataWrapper implements SQLData {
        private final SQLData wrapped;
        private final String fullSQLName;
        private SQLDataWrapper(final SQLData wrapped, final String fullSQLName) {
            this.wrapped = wrapped;
            this.fullSQLName = fullSQLName;
        }
        public String getSQLTypeName() {return fullSQLName;}
        public void readSQL(final SQLInput stream, final String typeName) throws SQLException {wrapped.readSQL(stream, typeName);}
        public void writeSQL(final SQLOutput stream) throws SQLException {wrapped.writeSQL(stream);}
    }
    
    /**
     * Returns the input untouched unless it is a non-empty SQLData[] whose element type name has a
     * synonym owner; the first element's type name qualifies every element, e.g. ITEM_T with owner
     * APP gives APP.ITEM_T for all wrappers.
     */
    private Object wrapArrayElements(final Object arrayData, final Connection conn) throws SQLException {
        if(!(arrayData instanceof SQLData[]))
            return arrayData;
        final SQLData[] src = (SQLData[]) arrayData;
        if(src.length == 0)
            return arrayData;
        final String shortTypeName = src[0].getSQLTypeName();
        final String owner = SynonymsFinder.getOwner(conn, shortTypeName);
        if(owner == null || owner.length() == 0)
            return arrayData;
        final String fullName = owner + '.' + shortTypeName;
        // A new array is built so the caller's array keeps its original elements.
        final SQLData[] dst = new SQLData[src.length];
        for(int i = 0; i < src.length; i++) dst[i] = new SQLDataWrapper(src[i], fullName);
        return dst;
    }
    
    private ArrayDescriptor getArrayDescriptor(final Connection conn, final Object arrayTypeID) throws SQLException {
        String typeName = arrayTypeID.toString();
        final String owner = SynonymsFinder.getOwner(conn, typeName);
        // An empty owner means no synonym was found, so the name is used as given.
        if(owner != null && owner.length() > 0) typeName = owner + '.' + typeName;
        return ArrayDescriptor.createDescriptor(typeName, conn);
    }
    
    public Array createArray(final Connection conn, final Object arrayTypeID, final Object arrayData) throws SQLException {
        return new ARRAY(getArrayDescriptor(conn, arrayTypeID), conn, wrapArrayElements(arrayData, conn));
    }

    public Object getArrayTypeID(final Array array) throws SQLException {
        return ((ARRAY)array).getDescriptor().getSQLName().getName();
    }
    
}
