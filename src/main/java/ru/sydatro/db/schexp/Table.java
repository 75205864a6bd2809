/*
 * Table metadata: columns, primary-key column positions and foreign-key references. The references
 * are fetched lazily through the explorer that built the table and cached after the first call.
 */
package ru.sydatro.db.schexp;

import java.sql.SQLException;
import java.util.Arrays;

import ru.sydatro.util.text.PrimArray2String;

public class Table extends Named {
	private final SchExplorer sex;
	private final TableColumn[] tableColumns;
	private final int[] pkIndices;
	private ResolvedRelReference[] importedKeys;
	private ResolvedRelReference[] exportedKeys;

	Table(SchExplorer sex, String name, String desc, TableColumn[] tableColumns, int[] pkIndices) {
		super(name, desc);
		this.sex = sex;
		this.tableColumns = tableColumns;
		this.pkIndices = pkIndices;
	}

	public int[] getPKColumnsIndices() {
		return pkIndices;
	}

	/**
	 * Loads on the first call and keeps the result. If the explorer returns null, the load is
	 * repeated on every call.
	 */
	public ResolvedRelReference[] getImportedRefs() throws SQLException {
		if (importedKeys == null) {
			importedKeys = sex.loadTableImportedReferences(getName());
		}
		return importedKeys;
	}
	public ResolvedRelReference[] getExportedRefs() throws SQLException {
		if (exportedKeys == null) {
			exportedKeys = sex.loadTableExportedReferences(getName());
		}
		return exportedKeys;
	}

	/**
	 * A linear, case-sensitive scan. With columns ID and NAME, "NAME" gives 1 and "X" gives -1.
	 */
	public int getColumnIndex(String columnName) {
		int ret = 0;
		for(; ret < tableColumns.length && !(tableColumns[ret].getName().equals(columnName)); ret++){;}
		if (ret >= tableColumns.length) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * A name that is not found leaves -1 at its position in the result.
	 */
	public int[] getColumnsIndices( String[] columnsNames) {
		int[] ret = new int[columnsNames.length];
		for(int i = 0; i < columnsNames.length; i++) {
			ret[i] = getColumnIndex(columnsNames[i]);
		};
		return ret;
	}
	public TableColumn[] getColumns() {
		return tableColumns;
	}

	/**
	 * Compares the inherited state, the columns and the key positions. It ignores the explorer and
	 * any cached references.
	 */
	public boolean equals(Object o) {
		if (super.equals(o) && o instanceof Table) {
			Table t = (Table)o;
			return 
				Arrays.equals(tableColumns, t.tableColumns) &&
				Arrays.equals(pkIndices, t.pkIndices);
		}
		return false;
	}

	public String toString() {
		return super.toString() +
			", columns=" + Arrays.asList(getColumns()) +
			", pkIndices=" + PrimArray2String.toString(pkIndices);
	}
}
