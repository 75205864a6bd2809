/*
 * Adapts a schema-explorer Table to the UnTable model: columns are wrapped eagerly at
 * construction, while imported and exported foreign-key references are resolved lazily on first
 * request. Each reference looks up both its FK-side and PK-side tables by name through the owning
 * factory. The two synchronized getters share the source table and factory, and whichever getter
 * finishes loading second clears both, so the object no longer holds them.
 */
package ru.sydatro.db.uf.jdbc;

import java.sql.SQLException;

import ru.sydatro.db.schexp.ResolvedRelReference;
import ru.sydatro.db.schexp.Table;
import ru.sydatro.db.schexp.TableColumn;
import ru.sydatro.db.uf.AbstractUnTable;
import ru.sydatro.db.uf.UnRelRef;
import ru.sydatro.db.uf.UnTableColumn;
import ru.sydatro.db.uf.UnTableFactory;

/**
 * UnTable, built with JDBCUnTableAdapter.
 */
public class JDBCUnTable extends AbstractUnTable { 
  /**
   * Not final: cleared together with tab once both reference arrays have been loaded.
   */
  private UnTableFactory unTabFactory;
  private Table tab;
  private final UnTableColumn [] columns;
  private final int [] pkIndices; 
  /**
   * Null until getImportedRefs succeeds; afterwards it is non-null even when the table has no
   * references.
   */
  private UnRelRef impRefs[];
  
  /** for lazy load */
  private UnRelRef expRefs[];

  JDBCUnTable(Table tab, UnTableFactory unTabFactory) {
    super(tab.getName(), tab.getDesc());
    this.tab = tab;
    this.unTabFactory = unTabFactory;
    TableColumn [] cols = tab.getColumns();
    columns = new UnTableColumn[cols.length];
    for (int i = 0; i < cols.length; i++) {
      // Each column keeps a back-reference to this table, which it returns from getUnTable.
      columns[i] = new JDBCUnTableColumn(this, cols[i]);
    }
    pkIndices = tab.getPKColumnsIndices();
  }

  public UnTableColumn[] getColumns() { return columns; }

  public int[] getPKColumnsIndices() { return pkIndices; }

  public synchronized UnRelRef[] getImportedRefs() throws SQLException {
    if (impRefs == null) {
      ResolvedRelReference [] rr = tab.getImportedRefs();
      if (rr.length != 0) {
        // Built in a local array, so a failed lookup leaves the field unloaded for the next call.
        UnRelRef[] refs = new UnRelRef[rr.length];
        for (int i = 0; i < rr.length; i++) {
          refs[i] = new JDBCUnTableRef(rr[i].getDesc(),
            unTabFactory.getUnTable(rr[i].getFKTable().getName()), 
              rr[i].getFKColunsIndices(),
            unTabFactory.getUnTable(rr[i].getPKTable().getName()),
              rr[i].getPKColunsIndices()); 
        }
        impRefs = refs;
      }
      else { impRefs = UnRelRef.EMPTY_ARRAY; }
      // The source is released only once exported references are also cached; both getters then
      // return early and never read tab or the factory again.
      if (expRefs != null) { tab = null; unTabFactory = null; }
    }
    return impRefs;
  }

  public synchronized UnRelRef[] getExportedRefs() throws SQLException {
    if (expRefs == null) {
      ResolvedRelReference [] rr = tab.getExportedRefs();
      if (rr.length != 0) {
        // Built in a local array, so a failed lookup leaves the field unloaded for the next call.
        UnRelRef[] refs = new UnRelRef[rr.length];
        for (int i = 0; i < rr.length; i++) {
          refs[i] = new JDBCUnTableRef(rr[i].getDesc(),
            unTabFactory.getUnTable(rr[i].getFKTable().getName()),
              rr[i].getFKColunsIndices(),
            unTabFactory.getUnTable(rr[i].getPKTable().getName()),
              rr[i].getPKColunsIndices()); 
        }
        expRefs = refs;
      }
      else { expRefs = UnRelRef.EMPTY_ARRAY; }
      if (impRefs != null) { tab = null; unTabFactory = null; }
    }
    return expRefs;
  }
}
