/*
 * Filter that accepts a row when the whole tab-joined row text matches a regular expression. The
 * expression is compiled only in doFiltering, so a new pattern has no effect until that call.
 */
package ru.sydatro.gui.swing.table.flt;

import com.ibm.regex.RegularExpression;

import javax.swing.table.TableModel;

/**
 * фильтр по регулярному выражению
 */
public class RegExFilter extends ByStringFilter {
  public RegExFilter() {
  }
  public RegExFilter(String aSubStr) {
    super(aSubStr);
  }
  public boolean isActionRequired() {
    return true;
  }
  private RegularExpression re;
  public synchronized void setSubStr(String aSubStr) {
    super.setSubStr(aSubStr);
    // Dropping the compiled expression makes isAllRowsAccepted true until doFiltering compiles the
    // new pattern.
    re = null;
  }
  
  public synchronized boolean isAllRowsAccepted() {
    return re==null;
  }
  public synchronized boolean acceptRow(int rowIndex, TableModel m) {
    if (isAllRowsAccepted())
      return true;
    getSubStr();
    String rowStr = concatAllRowColumns(rowIndex, m);
    return re.matches(rowStr);
  }
  public void doFiltering() {
    String ss = getSubStr();
    if (ss!=null) {
      ss = ss.trim();
      if (ss.length()==0)
        ss = null;
      // This call clears re, so the expression must be compiled after it, as the next lines do.
      setSubStr(ss);
    }
    // A pattern that is blank after trimming becomes null, so no expression is built and every row
    // passes.
    if (ss!=null)
      re = new RegularExpression(ss);
    super.doFiltering();
  }
}
