package ru.sydatro.gui.swing.table.flt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.TableModel;

/**Аггрегат фильтров, не сам контролирующий условия, а -
 * делегирующий.
 */
public class TableModelFilterList implements TableModelFilter {

  protected final List filters;
  
  public TableModelFilterList() {
    this(new LinkedList());
  }
  public TableModelFilterList(List l) {
    // The list is kept as given, so later changes to it change which filters apply.
    filters = l;
  }
  /**
   * @return true, если <b>каждый</b> фильтр отвечает <code>true</code> на
   * <code>acceptRow(int rowIndex, TableModel tm)</code>;
   * @param rowIndex - индекс строки
   * @param tm - нужен для получения значений отдельных колонок
   */
  public boolean acceptRow(int rowIndex, TableModel tm) {
    // An empty list accepts every row. The check stops at the first rejecting filter, and later
    // filters are not consulted.
    for(Iterator it = filters.iterator();it.hasNext();) {
      TableModelFilter f = (TableModelFilter)it.next();
      if(!f.acceptRow(rowIndex, tm))
        return false;
    }
    return true;
  }

  /* (non-Javadoc)
   * @see ru.sydatro.gui.swing.table.flt.TableModelFilter#addFilterListener(ru.sydatro.gui.swing.table.flt.TableModelFilter.FilterListener)
   */
  public void addFilterListener(FilterListener ftma) {
    // The listener goes to each filter in the list now; filters added later do not get it. Removal
    // reaches only the filters present at that time.
    for(Iterator it = filters.iterator();it.hasNext();) {
      TableModelFilter f = (TableModelFilter)it.next();
      f.addFilterListener(ftma);
    }
  }

  /* (non-Javadoc)
   * @see ru.sydatro.gui.swing.table.flt.TableModelFilter#removeFilterListener(ru.sydatro.gui.swing.table.flt.TableModelFilter.FilterListener)
   */
  public void removeFilterListener(FilterListener ftma) {
    for(Iterator it = filters.iterator();it.hasNext();) {
      TableModelFilter f = (TableModelFilter)it.next();
      f.removeFilterListener(ftma);
    }
  }

}
