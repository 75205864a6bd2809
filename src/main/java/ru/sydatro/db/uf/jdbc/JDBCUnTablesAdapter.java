package ru.sydatro.db.uf.jdbc;

import java.sql.SQLException;

import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.db.schexp.SchExplorer;
import ru.sydatro.db.schexp.Table;
import ru.sydatro.db.schexp.WarningListener;
import ru.sydatro.db.uf.AbstractUnTableFactory;
import ru.sydatro.db.uf.UnTable;

/**
 * Adapter from any JDBC driver and connection to UnTableFactory.
 * Data model is building from predefined connection 
 * throw SchExplorer.
 * @see UnTableFactory
 */
public class JDBCUnTablesAdapter extends AbstractUnTableFactory { 
  private final SchExplorer jdbcTablesExporer;

  /**
   * Same as passing a null WarningListener. The explorer and the base factory both use this one
   * predefined connection.
   */
  public JDBCUnTablesAdapter(PredefinedConnection conn) {
    this(SchExplorer.Factory.newSchExplorer(conn.getConnection(), null), conn);
  }

  public JDBCUnTablesAdapter(PredefinedConnection conn, WarningListener wl) {
    this(SchExplorer.Factory.newSchExplorer(conn.getConnection(), wl), conn);
  }

  public JDBCUnTablesAdapter(SchExplorer jdbcTablesExporer,
    PredefinedConnection conn) 
  {   
    super(conn);
    this.jdbcTablesExporer = jdbcTablesExporer;
  }

  /**
   * Builds a new JDBCUnTable on every call. The adapter passes itself as the factory, so
   * referenced tables are resolved through getUnTable.
   */
  private JDBCUnTable getJDBCUnTable(String id) throws SQLException {
    Table tab = jdbcTablesExporer.getTable(id);
    return new JDBCUnTable(tab, this);
  }

  /** 
   * Get Table by id from predefined connection throw SchExplorer
   */
  @Override
  public UnTable loadUnTable(String id) throws SQLException {
    return getJDBCUnTable(id);
  }
}
