/*
 * A foreign-key reference resolved to Table objects and column positions. The two index arrays are
 * parallel: at each position, an FK column of fkTable matches a PK column of pkTable. Column names
 * are rebuilt from these indices whenever they are asked for.
 */
package ru.sydatro.db.schexp;

import java.util.Arrays;

import ru.sydatro.db.uf.UnRelRef;

public class ResolvedRelReference extends AbsNamed {
	private final Table fkTable;
	private final Table pkTable;
	private final int[] fkColunsIndices;
	private final int[] pkColunsIndices;

	ResolvedRelReference(String desc, Table fkTable, Table pkTable, int[] fkColunsIndices, int[] pkColunsIndices) {
		super(desc);
		this.fkTable = fkTable;
		this.pkTable = pkTable;
		this.fkColunsIndices = fkColunsIndices;
		this.pkColunsIndices = pkColunsIndices;
	}

	
	/**
	 * The name is built from both table names and both index arrays, not from the description
	 * passed to the constructor.
	 */
	public String getName() {
		return 
			UnRelRef.Utils.getRefName(fkTable.getName(), fkColunsIndices, pkTable.getName(), pkColunsIndices);
	}
	
	/**
	 * Each index must be a valid position in tab.getColumns(). A -1 from Table.getColumnIndex
	 * would throw ArrayIndexOutOfBoundsException.
	 */
	private String[] getColumnsNames(Table tab, int[] indices) {
		String[] ret = new String[indices.length];
		for(int i = 0; i < indices.length; i++) {
			ret[i] = tab.getColumns()[indices[i]].getName();
		}
		return ret;
	}
	
	public String[] getFKColumnNames() {
		return getColumnsNames(fkTable, fkColunsIndices);
	}
	
	public String[] getPKColumnNames() {
		return getColumnsNames(pkTable, pkColunsIndices);
	}
	
	public Table getFKTable() {
		return fkTable;
	}
	
	/**
	 * Returns the stored array itself, so any change the caller makes alters this reference.
	 */
	public int[] getFKColunsIndices() {
		return fkColunsIndices;
	}
	
	public Table getPKTable() {
		return pkTable;
	}
	
	public int[] getPKColunsIndices() {
		return pkColunsIndices;
	}
	
	/**
	 * Two references are equal only when the inherited state, both tables and both index arrays
	 * match element by element.
	 */
	public boolean equals(Object o) {
		if (o instanceof ResolvedRelReference && super.equals(o)) {
			ResolvedRelReference r = (ResolvedRelReference)o;
			return 
				fkTable.equals(r.fkTable) &&
				pkTable.equals(r.pkTable) &&
				Arrays.equals(fkColunsIndices, r.fkColunsIndices) &&
				Arrays.equals(pkColunsIndices, r.pkColunsIndices);
		}
		return false;
	}
	
	public String toString() {
		return
			super.toString() +
			"\nfkTableName=" + getFKTable().getName() + " fkColumns=" + Arrays.asList(getFKColumnNames()) +
			"\npkTableName=" + getPKTable().getName() + " pkColumns=" + Arrays.asList(getPKColumnNames());
	}
}
