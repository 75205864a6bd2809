/*
 * Filter that accepts rows whose tab-joined text contains the pattern, case-sensitive. A new
 * pattern applies at once.
 */
package ru.sydatro.gui.swing.table.flt;

import javax.swing.table.TableModel;

/**
 * фильтр по простой подстроке
 */
public class SimpleStringFilter extends ByStringFilter {
  public SimpleStringFilter() {
  }
  public SimpleStringFilter(String aSubStr) {
    super(aSubStr);
  }
  public boolean isActionRequired() {
    return false;
  }

  public synchronized boolean acceptRow(int rowIndex, TableModel m) {
    if (isAllRowsAccepted())
      return true;
    String subStr = getSubStr();
    String rowStr = concatAllRowColumns(rowIndex, m);
    // An empty pattern is found at position 0, so it accepts every row.
    return rowStr.indexOf(subStr)>=0;
  }
}
