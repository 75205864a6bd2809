/*
 * Holds one foreign-key relation between two UnTables: the referencing (FK) table and the
 * referenced (PK) table, each with its column indices, all fixed at construction. The index arrays
 * are stored and returned exactly as passed in. No non-standard detail select or delete SQL is
 * supplied.
 */
package ru.sydatro.db.uf.jdbc;

import ru.sydatro.db.uf.AbstractUnRelRef;
import ru.sydatro.db.uf.UnTable;

/**
 * UnTableRef, built with JDBCUnTableAdapter.
 */
public class JDBCUnTableRef extends AbstractUnRelRef { 
  private final UnTable fkUnTable;
  private final int[] fkIndices;
  private final UnTable pkUnTable;
  private final int[] pkIndices;

  JDBCUnTableRef(String desc, 
    UnTable fkUnTable, int[] fkIndices,
    UnTable pkUnTable, int[] pkIndices) 
  {
    super(desc);
    this.fkUnTable = fkUnTable;
    this.fkIndices = fkIndices;
    this.pkUnTable = pkUnTable;
    this.pkIndices = pkIndices;
  }

  public UnTable getFKUnTable() { return fkUnTable; }

  public int[] getFKColumnsIndices() { return fkIndices; }

  public UnTable getPKUnTable() { return pkUnTable; }

  public int[] getPKColumnsIndices() { return pkIndices; }

  public String getNonStandartDetailSelect() { return null; }
    
  public String getNonStandartDetailDelete() { return null; }
}
