/*
 * Pattern filter that holds one string, where null lets every row pass. Subclasses supply the row
 * test and decide when a new pattern takes effect.
 */
package ru.sydatro.gui.swing.table.flt;

import javax.swing.table.TableModel;

/**
 * фильтр по простой подстроке
 */
public abstract class ByStringFilter extends AbstractTableModelFilter {
  public ByStringFilter() {
  }
  public ByStringFilter(String aSubStr) {
    setSubStr(aSubStr);
  }
  public abstract boolean isActionRequired();
  private String subStr;

  public synchronized String getSubStr() {
    return subStr;
  }
  /**
   * если подстрока = null то пропускаются все строки без разбора
   */
  public synchronized void setSubStr(String aSubStr) {
    subStr = aSubStr;
    // When isActionRequired is true, the new pattern is only stored, and the caller must call
    // doFiltering to notify listeners.
    if (!isActionRequired())
      doFiltering();
  }

  public synchronized boolean isAllRowsAccepted() {
    return subStr == null;
  }

  public abstract boolean acceptRow(int rowIndex, TableModel m);

  public void doFiltering() {
    fireFilterChanged();
  }
}
