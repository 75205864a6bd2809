package ru.sydatro.db.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Simple synonyms owner finder. Each connection is used to find owner names for synonyms. The results are cached for each connection.
 */
public final class SynonymsFinder {
    private SynonymsFinder() {}
    
    /**
     * Keyed weakly by connection, so a connection's cache can be dropped once the connection is no
     * longer referenced. The static map is unsynchronized, so concurrent callers need outside
     * locking.
     */
    private static WeakHashMap objOwnersMap = new WeakHashMap();
    
    /**
     * Finds the owner for the passed type name using the passed connection. If no synonym with the type name was found, an empty string is returned.
     * 
     * @param conn connection to use in search.
     * @param objName SQL object type name to find owner for.
     * @return the name of the owner or an empty string.
     * @throws SQLException if something goes wrong.
     */
    public static String getOwner(final Connection conn, final String objName) throws SQLException {
        Map objMap = (Map)objOwnersMap.get(conn);
        if(objMap == null) objOwnersMap.put(conn, objMap = new WeakHashMap());
        String owner = (String) objMap.get(objName);
        // Only an uncached name triggers the query. A miss is cached as an empty string, so it is
        // not queried again.
        if(owner == null) {
            final PreparedStatement ps = conn.prepareStatement("select Table_Owner from All_Synonyms where Synonym_Name = :1");
            ps.setString(1, objName);
            final ResultSet rs = ps.executeQuery();
            // If several synonyms share the name, only the first row's owner is used.
            if(rs.next()) owner = rs.getString(1);
            rs.close();
            ps.close();
        }
        if(owner == null) owner = "";
        objMap.put(objName, owner);
        return owner;
    }
    
}
