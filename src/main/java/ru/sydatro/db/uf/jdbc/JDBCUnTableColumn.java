/*
 * Immutable column wrapper that copies the name, description, JDBC type code and SQL type name
 * from a schema TableColumn when it is created, and links back to its owning JDBCUnTable. It
 * supplies no special new-value clause.
 */
package ru.sydatro.db.uf.jdbc;

import ru.sydatro.db.schexp.TableColumn;
import ru.sydatro.db.uf.AbstractUnTableColumn;
import ru.sydatro.db.uf.UnTable;

/**
 * UnTableCOlumn, built with JDBCUnTableAdapter.
 */
public class JDBCUnTableColumn extends AbstractUnTableColumn {
  private final JDBCUnTable table;
  private final int javaSQLType;
  private final String sqlTypeName;

  JDBCUnTableColumn(JDBCUnTable table, TableColumn column) {
    super(column.getName(), column.getDesc());

    this.table = table; 
    javaSQLType = column.getJavaSQLType();
    sqlTypeName = column.getSQLTypeName();
  }

  public UnTable getUnTable() { return table; }

  public int getJavaSQLType() { return javaSQLType; }

  public String getSQLTypeName() { return sqlTypeName; }

  public String getSpecialNewValueClause() { return null; }

  @Override
  public String toString() { 
    return super.toString() + ", javaSQLType=" + getJavaSQLType() + 
      ", sqlTypeName=" + getSQLTypeName();
  }
}
