/*
 * Lazily creates one UnTableRowFactory per table and keeps it in a map keyed by the UnTable, so
 * lookups depend on UnTable's equals and hashCode.
 */
package ru.sydatro.db.uf;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractUnTableRowFactoriesFactory implements UnTableRowFactoriesFactory {

    protected final Map<UnTable, UnTableRowFactory> rowFactories;

    public AbstractUnTableRowFactoriesFactory() {
        this(new HashMap<UnTable, UnTableRowFactory>());
    }

    /**
     * The map is stored as given, and entries already in it are returned without calling
     * createUnTableRowFactory.
     */
    public AbstractUnTableRowFactoriesFactory(Map<UnTable, UnTableRowFactory> rowFactories) {
        this.rowFactories = rowFactories;
    }

    /**
     * Synchronized so that concurrent callers asking for the same table get a single factory.
     */
    public synchronized UnTableRowFactory getUnTableRowFactory(UnTable table) {
        UnTableRowFactory ret = rowFactories.get(table);
        if (ret == null) {
            rowFactories.put(table, ret = createUnTableRowFactory(table));
        }
        return ret;
    }

    protected abstract UnTableRowFactory createUnTableRowFactory(UnTable table);

}
