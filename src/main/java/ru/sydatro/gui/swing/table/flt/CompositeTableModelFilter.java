/*
 * Switches between several filters and delegates each row test to the one at currFilterIndex. It
 * registers itself as a listener on every inner filter. A change in any of them, current or not,
 * is passed on to its own listeners, and so is a switch to a different index.
 */
package ru.sydatro.gui.swing.table.flt;

import javax.swing.table.TableModel;

/**
 * комбинация из нескольких фильтров
 */
public class CompositeTableModelFilter extends AbstractTableModelFilter implements TableModelFilter.FilterListener {

  public CompositeTableModelFilter(TableModelFilter[] fA) {
    filters = fA;
    currFilterIndex = 0;
    // Registers this filter with every inner filter, so it receives their changes until done()
    // removes it.
    regListen(true);
  }
  
  public void done() {
    regListen(false);
  }
  
  public TableModelFilter[] getFilters() {
    return filters;
  }
  
  protected final TableModelFilter[] filters;

  public TableModelFilter getCurrentFilter() {
    return filters[currFilterIndex];
  }
  
  protected final void regListen(boolean bAdd) {
    for(int i=0;i<filters.length;i++) {
      if (bAdd)
        filters[i].addFilterListener(this);
      else
        filters[i].removeFilterListener(this);
    }
  }

  private int currFilterIndex;
  /**
   * @return индекс текущего фильтра
   */
  public int getCurrFilterIndex() {
    return currFilterIndex;
  }
  /**
   * делает f текущим фильтром в наборе
   */
  public void setCurrFilterIndex(int f) {
    // Selecting the index that is already current fires nothing.
    if (currFilterIndex!=f) {
      currFilterIndex = f;
      fireFilterChanged();
    }
  }

  /* (non-Javadoc)
   * @see ru.sydatro.gui.swing.table.flt.TableModelFilter#acceptRow(int, javax.swing.table.TableModel)
   */
  public synchronized boolean acceptRow(int rowIndex, TableModel m) {
    return filters[currFilterIndex].acceptRow(rowIndex, m);
  }

  /**
   * Whichever inner filter changed, listeners are told that this composite changed.
   */
  public void reFilter(TableModelFilter f) {
    fireFilterChanged();
  }

}
