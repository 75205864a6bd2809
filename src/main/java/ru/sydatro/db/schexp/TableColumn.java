/*
 * A named table column that carries an integer SQL type code and the database's own type name.
 */
package ru.sydatro.db.schexp;

public class TableColumn extends Named {
	private final int javaSQLType;
	private final String sqlTypeName;
	TableColumn(String name, String desc, int javaSQLType, String sqlTypeName) {
		super(name, desc);
		this.javaSQLType = javaSQLType;
		this.sqlTypeName = sqlTypeName;
	}
	public int getJavaSQLType() {
		return javaSQLType;
	}
	public String getSQLTypeName() {
		return sqlTypeName;
	}

	public String toString() {
		return super.toString() + ", javaSQLType=" + getJavaSQLType() +
			", sqlTypeName=" + getSQLTypeName();
	}

	/**
	 * Besides the inherited state, this requires the same type code and type name. sqlTypeName
	 * must be non-null, or this throws NullPointerException.
	 */
	public boolean equals(Object o) {
		if (super.equals(o) && o instanceof TableColumn) {
			TableColumn tc = (TableColumn)o;
			return javaSQLType == tc.javaSQLType && sqlTypeName.equals(tc.sqlTypeName);
		}
		return false;
	}
}
