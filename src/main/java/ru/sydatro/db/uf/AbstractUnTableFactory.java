/*
 * Caches tables by name. getUnTable returns the cached table or calls the subclass's loadUnTable
 * once and stores the result under that table's own getName.
 */
package ru.sydatro.db.uf;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import ru.sydatro.db.defined.DefaultPredefinedConnUser;
import ru.sydatro.db.defined.PredefinedConnection;

public abstract class AbstractUnTableFactory extends DefaultPredefinedConnUser implements UnTableFactory{

    private final Map loadedUnTables = new HashMap();

    protected AbstractUnTableFactory(PredefinedConnection conn){
        super(conn);
    }

    protected UnTable getLoadedUnTable(String unTableID){
        return (UnTable)loadedUnTables.get(unTableID);
    }

    /**
     * Protected so a subclass can register a table before its loading finishes, as
     * DeterministicCompositeUnTableFactory.mergeTables does.
     */
    protected synchronized void putUnTable(UnTable ut){
        loadedUnTables.put(ut.getName(), ut);
    }

    public final synchronized UnTable getUnTable(String unTableName)
        throws SQLException{
        UnTable ret = getLoadedUnTable(unTableName);
        if(ret == null){
            // loadUnTable must return a table or throw, because a null result fails at
            // ut.getName() inside putUnTable.
            putUnTable(ret = loadUnTable(unTableName));
        }
        return ret;
    }

    protected abstract UnTable loadUnTable(String unTableName)
        throws SQLException;

}
