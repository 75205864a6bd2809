/*
 * Base for row filters: it keeps a set of FilterListener objects and calls reFilter(this) on each
 * one when a subclass reports a change, and it can flatten a table row into one string for text
 * matching.
 */
package ru.sydatro.gui.swing.table.flt;

import java.util.HashSet;
import java.util.Iterator;

import javax.swing.table.TableModel;

/**
 * Базовый класс для фильтров к таблицам
 */
public abstract class AbstractTableModelFilter implements TableModelFilter {
  /**
   * Being a set, a listener added twice is stored and notified only once, and the order of
   * notification is not fixed.
   */
  protected final HashSet adSet = new HashSet();
  
  public void addFilterListener(FilterListener l) {
    adSet.add(l);
  }
  public void removeFilterListener(FilterListener l) {
    adSet.remove(l);
  }
  protected void fireFilterChanged() {
    for(Iterator it = adSet.iterator();it.hasNext();)
      ((FilterListener)it.next()).reFilter(this);
  }
  
  public abstract boolean acceptRow(int rowIndex, TableModel tm);
  
  /**
   * соединяет все колонки строки через таб
   */
  public static String concatAllRowColumns(int rowIndex, TableModel m) {
    StringBuilder sb = new StringBuilder();
    for (int j=0,colCount=m.getColumnCount();j<colCount;j++) {
      if (sb.length()>0)
        sb.append('\t');
      // A null cell value is appended as the text "null".
      sb.append(m.getValueAt(rowIndex, j));
    }
    return sb.toString();
  }
}
