package ru.sydatro.db.uf;

/**
 * Fabric providing access to table specific row factories
 */
public interface UnTableRowFactoriesFactory {
	/**
	 * Used by cascadeDelete to get row factories for tables that reference the given one.
	 */
	UnTableRowFactory getUnTableRowFactory(UnTable table);
}
