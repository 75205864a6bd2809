/*
 * A foreign-key reference held as plain table and column names. The FK and PK column arrays are
 * matched by position.
 */
package ru.sydatro.db.schexp;

import java.util.Arrays;
import java.util.Collection;

public final class UnresolvedRelReference extends Describable {
	final String fkTable;
	final String pkTable;

	final String[] fkColumns, pkColumns;
	
	UnresolvedRelReference(String desc, String fkTable, String pkTable, String[] fkColumns, String[] pkColumns) {
		super(desc);
		this.fkTable = fkTable;
		this.pkTable = pkTable;
		this.fkColumns = fkColumns;
		this.pkColumns = pkColumns;
	}

	/**
	 * Adds both table names. A self-reference adds the same name twice unless the collection
	 * discards duplicates.
	 */
	void addTables2Collection(Collection c) {
		c.add(fkTable);
		c.add(pkTable);
	}

	/**
	 * The description is ignored. The argument must be an UnresolvedRelReference, because the cast
	 * throws ClassCastException otherwise.
	 */
	public boolean equals(Object o) {
		UnresolvedRelReference or = (UnresolvedRelReference)o;
		return 
			fkTable.equals(or.fkTable) &&
			pkTable.equals(or.pkTable) &&
			Arrays.equals(fkColumns, or.fkColumns) &&
			Arrays.equals(pkColumns, or.pkColumns);
	}
	
	public String toString() {
		return
			"desc=" + getDesc() +
			", fkTable=" + fkTable + ", fkColumns=" + Arrays.asList(fkColumns) +
			"; pkTable=" + pkTable + ", pkColumns=" + Arrays.asList(pkColumns);
	}
}
