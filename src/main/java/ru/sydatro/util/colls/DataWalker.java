package ru.sydatro.util.colls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

public abstract class DataWalker {
  protected static final int ITERATOR_PARKING_POS = -1;
  private Iterator it;
  /**
   * This is the index of curEnt in getData() order. ITERATOR_PARKING_POS means no element has been
   * read yet.
   */
  protected int curItPos = ITERATOR_PARKING_POS;
  private Object curEnt;

  protected abstract Collection getData();

  /**
   * Put the iterator position on the parking position (ITERATOR_PARKING_POS),
   * so that the next access creates a new iterator
   */
  public void park() {
    curItPos = ITERATOR_PARKING_POS;
  }

  /**
   * Create totally new iterator for the collection
   * @return new iterator at position *before* the first element
   */
  protected synchronized Iterator newIterator(@SuppressWarnings("unused") final int needPosition) {
    curItPos = ITERATOR_PARKING_POS;
    return getData().iterator();
  }

  /**
   * Go back to the ROW'th element from somewhere in front.
   */
  protected synchronized void goBack(final int row) {
    // newIterator resets curItPos to the parking position, so the walk restarts from the first
    // element.
    it = newIterator(row);
    if (curItPos < row)
      goForward(row);
    else if (curItPos > row)
      for(final ListIterator lit = (ListIterator)it; curItPos != row && lit.hasPrevious(); curItPos--)
        curEnt = lit.previous();
  }

  /**
   * Move forward to the ROW'th element from somewhere in rear. Works only for
   * less then ROW positions
   */
  protected synchronized void goForward(final int row) {
    // Stops at the end of data and leaves curItPos on the last index reached, e.g. row 10 in 5
    // rows leaves it at 4.
    for(; curItPos != row && it.hasNext(); curItPos++) {
      curEnt = it.next();
    }
  }

  public Object gotoRow(final int row) {
    if (curItPos <= ITERATOR_PARKING_POS)
      it = newIterator(row);
    if (curItPos != row) {
      if (curItPos > row)
        goBack(row);
      else
        goForward(row);
      // A row beyond the end of data gives null.
      if (curItPos == row)
        return curEnt;
      else // no row could be found
        return null;
    } else
      return curEnt;
  }

  /**
   * Remove rows from a data dets. Removal is performed with underlying getData
   * devastrations. After removal new data image is appear in the collection
   * which is retunrned by getData method.
   * @param rows zero-based rows
   * @return getData().removeAll(...)
   */
  public synchronized boolean removeRows(final int[] rows) {
    if (rows != null && rows.length > 0) {
      // Sorts the caller's array in place. Ascending order lets gotoRow move forward without
      // restarting the iterator.
      Arrays.sort(rows);
      final ArrayList al = new ArrayList(rows.length);
      final Collection c = getData();
      for(int i = 0; i < rows.length; i++)
        if (rows[i] >= 0) {
          final Object o = gotoRow(rows[i]);
          if (o != null)
            al.add(o);
        }
      // Removal invalidates the current iterator, so the next access must create a fresh one.
      park();
      // removeAll drops every element equal to a collected one, not only the requested rows.
      return c.removeAll(al);
    } else
      return false;
  }

}
