/*
 * Filter that lowercases the row text and accepts it when the '%'-separated parts of the pattern
 * occur in order without overlapping. A new pattern applies at once.
 */
package ru.sydatro.gui.swing.table.flt;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.table.TableModel;

import ru.sydatro.NullObject;

/**
 * фильтр по шаблону в стиле SQL LIKE (части шаблона разделяются '%')
 */
public class SQLLikeFilter extends ByStringFilter {
  public boolean isActionRequired() {
    // Returning false makes setSubStr call doFiltering right away, which splits the pattern and
    // notifies listeners.
    return false;
  }

  private String[] subStrings;
  public synchronized boolean isAllRowsAccepted() {
    return subStrings==null;
  }
  public synchronized boolean acceptRow(int rowIndex, TableModel m) {
    if (isAllRowsAccepted())
      return true;
    getSubStr();
    String rowStr = concatAllRowColumns(rowIndex, m).toLowerCase();
    // Each part is searched only after the end of the previous match. For example, with parts "ab"
    // and "cd" and the text "xabycd", "ab" is found at 1, lastPos becomes 3, and "cd" is found at
    // 4, so the row is accepted.
    int lastPos = 0;
    for(int i=0;i<subStrings.length;i++) {
      int matchPos = rowStr.indexOf(subStrings[i], lastPos);
      if (matchPos<0)
        return false;
      lastPos = matchPos+subStrings[i].length();
    }
    return true;
  }
  public void doFiltering() {
    String ss = getSubStr();
    if (ss!=null) {
      ArrayList tokenList = new ArrayList();
      StringTokenizer st = new StringTokenizer(ss, "%");
      while(st.hasMoreTokens()) {
        String t = st.nextToken();
        if (t.length()>0)
          tokenList.add(t.toLowerCase());
      }
      // A pattern made only of '%' yields no parts, so every row passes even though subStr is not
      // null.
      if (tokenList.isEmpty())
        subStrings=null;
      else
        subStrings = (String[])tokenList.toArray(NullObject.EMPTY_STRING_ARRAY);
    } else {
      subStrings = null;
    }
    super.doFiltering();
  }
}
