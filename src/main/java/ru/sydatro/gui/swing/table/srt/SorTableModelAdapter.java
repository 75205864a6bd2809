package ru.sydatro.gui.swing.table.srt;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import ru.sydatro.UnexpectedException;
import ru.sydatro.gui.swing.table.TableModelWrapper;
import ru.sydatro.jext.MutableInt;

/**
 * Not thread safe sorted adapter {@link TableModel}. <br>
 * Initially not sorted.
 *
 * <p>Row insert, update and delete events of the wrapped model fire method
 * {@link #fireWrappedRowsAffected(java.util.TreeSet, int)} with parameters
 * for detect affected rows. 
 *
 */
public class SorTableModelAdapter extends TableModelWrapper {
    
	/**
     * This comparator works on the row descriptors (MutableInt)
     * in {@link #rowIndexes}.
     */
    protected final java.util.Comparator rowComparator =  new java.util.Comparator() {
      // Sort columns are tried in sortColPos order, and the first non-zero result decides. With no
      // sort columns all rows are equal.
      public int compare(Object row1, Object row2) {
          if (sortColPos==null) return 0;
          java.util.Iterator it = sortColPos.iterator();
          while (it.hasNext()) {
              int colInd = ((MutableInt)it.next()).i;
              int result = compareRowsByColumn((MutableInt)row1, (MutableInt)row2, colInd);
              if (result!=0) return result;
          }
          return 0;
      }
    };

    /**
     * Space for iterating on sorted data (mapping my indexes rows to wrapped indexes rows)
     */
    protected final RowSortedList rowIndexes = new RowSortedList(rowComparator, this);

    /**
     * For inctance checking...
     */
    protected boolean checkEnabled = false;

    /**
     * Keyed by MutableInt column index and filled lazily by getColumnSM. Lookups with a new
     * MutableInt depend on its value equality and hash.
     */
    private HashMap columnsSM = new HashMap(5); // ColumnSM for columns
    /**
     * Position 0 holds the primary sort key.
     */
    private java.util.List sortColPos = new LinkedList(); // Column indexes list in sorting precedence:
    // First, second, & ... parameters

    public SorTableModelAdapter(TableModel model) {
        super();
        setModel(model);
    }
    
    /**
     * Create only {@link ColumnSM}
     * @return newly column sort method for setColumnSM
     */
    protected ColumnSM createColumnSM(int colIndex) {
    	// Override to give columns their own comparator or initial direction.
    	return new ColumnSM(this);
    }

    public ColumnSM getColumnSM(int column) {
        MutableInt iCol = new MutableInt(column);
        ColumnSM ret = (ColumnSM)columnsSM.get(iCol);
        if (ret==null) {
            // Created on first request with NOT_SORT, so every column asked for has an entry
            // afterwards.
            ret = createColumnSM(column);
            columnsSM.put(iCol, ret);
        }
        return ret;
    }

    public void setColumnSM(int column, ColumnSM sp) {
        columnsSM.put(new MutableInt(column), sp);
        // Makes the column the primary key. A re-sort happens only if its position actually
        // changed.
        setColumnSortPos(column, 0);
    }

    public void setColumnSM(int column, int initSortDir, java.util.Comparator comparator, boolean nullsBigger) {
        setColumnSM(column, new ColumnSM(this, initSortDir, comparator, nullsBigger) );
    }

    public void setColumnSMWithComparableData(int column, int initSortDir) {
        // Nulls sort before non-nulls in ascending order.
        setColumnSM(column, new ColumnSM(this, initSortDir, null, false));
    }

    public int getColumnSortPos(int column) {
        // -1 when the column is not a sort key.
        return sortColPos.indexOf(new MutableInt(column));
    }

    public synchronized void setColumnSortPos(int column, int newIndex) {
        // Columns at or beyond getColumnCount are rejected.
        if (getColumnCount()>column) {
            int oldIndex = getColumnSortPos(column);
            if (oldIndex!=newIndex) {
                if (oldIndex!=-1) sortColPos.remove(oldIndex);
                // A newIndex past the end of sortColPos throws from add. A column with NOT_SORT
                // can still be a key; it compares all rows equal and does not change the order.
                sortColPos.add(newIndex, new MutableInt(column));
                this.sort();
            }
        } else {
            throw new java.lang.IllegalArgumentException("The column with index=" + column + " does not exists!");
        }
    }

    /**
     * @return true if at least one column takes part in sorting
     */
    public boolean isSorted() {
        // Also true when every key column is NOT_SORT, even though the order is then unchanged.
        return !sortColPos.isEmpty();
    }

    /**
     * @return true if the column takes part in sorting, for column -1 same as {@link #isSorted()}
     */
    public boolean isColumnSorted(int column) {
        return column!=-1 ? getColumnSortPos(column)!=-1 : isSorted();
    }

    public boolean isCheckEnabled() {
        return checkEnabled;
    }

    public void setCheckEnabled(boolean val) {
        checkEnabled = val;
    }

    private int compareRowsByColumn(MutableInt row1, MutableInt row2, int column) {
        TableModel data = model;
        // Cells are read from the wrapped model with wrapped row indexes, not view indexes.
        return getColumnSM(column).compare(data.getValueAt(row1.i, column), data.getValueAt(row2.i, column));
    }
    
    /**
     * Update all self data...
	 */
	public final synchronized void setModel(final TableModel model) {
        super.setModel(model);
        sort();
    }
    
    public int getRowCount() {
    	return super.getRowCount();
    }

    public void reallocateIndexes() {
        // Rebuilding from model.getRowCount discards the previous order and sorts from scratch.
        rowIndexes.refresh(model.getRowCount());
        fireTableDataChanged(); // Side effect for listeners
    }

    protected void fireWrappedRowsAffected(java.util.TreeSet affRows, int oper) {
    	java.util.Iterator it = affRows.iterator();
    	// All affected rows become one full data-changed event, so tables redraw every row.
    	fireTableDataChanged();
    }

    /**
     * Keeps the row mapping in step with changes of the wrapped model.
     */
    protected void tableDataChanged(TableModelEvent evt) {
        // Only a structure change (header row) takes this full rebuild. Row inserts, updates and
        // deletes, which usually name all columns, take the incremental path below.
        if (evt.getFirstRow()==TableModelEvent.HEADER_ROW) {
            reallocateIndexes();
            fireTableStructureChanged();
        } else {
            int lastRow = evt.getLastRow();
            // A last row of Integer.MAX_VALUE means all rows from the first row on, so the whole
            // mapping is rebuilt.
            if (lastRow==Integer.MAX_VALUE) {
                reallocateIndexes();
            } else {
                final java.util.TreeSet myAffRows = new TreeSet();
                int oper = evt.getType();
                if (oper==TableModelEvent.DELETE) {
                    // Descending, so that removing a row does not shift the wrapped indexes still to be removed
                    for (int cwi=lastRow; cwi>=evt.getFirstRow(); cwi--) {
                        // A missing wrapped row means the mapping is out of step with the wrapped
                        // model.
                        final int rowIndex = rowIndexes.getMyRowIndex(cwi);
                        if (rowIndex>=0) {
                            rowIndexes.remove(rowIndex);
                            // Recorded after earlier removals, so each entry is the view index at
                            // the moment of its removal.
                            myAffRows.add(new Integer(rowIndex));
                        } else {
                            throw new UnexpectedException(this, "deleted wrapped row with index=" + cwi + " not found!");
                        }
                    }
                } else // INSERT or UPDATE
                {
                    boolean updating = oper==TableModelEvent.UPDATE;
                    for (int cwi=evt.getFirstRow(); cwi<=lastRow; cwi++) {
                        final int rowIndex = rowIndexes.getMyRowIndex(cwi);
                        if (updating) {
                            if (rowIndex>=0) {
                                // Repositions the updated row by its new values. Both the old and
                                // new view positions are recorded.
                                final int newRowIndex = rowIndexes.moveRow(rowIndex); 
                                if (newRowIndex!=rowIndex) {
                                    myAffRows.add(new Integer(rowIndex));
                                    myAffRows.add(new Integer(newRowIndex));
                                } else {
                                    myAffRows.add(new Integer(rowIndex));
                                }
                            } else {
                                throw new UnexpectedException(this, "updated wrapped row with index=" + cwi + " not found!");
                            }
                        } else { // Insert
                            // Inserted in ascending wrapped order, each at its sorted position or
                            // at the end.
                            myAffRows.add(new Integer(rowIndexes.insertRow(cwi)));
                        }
                    }
                }
                fireWrappedRowsAffected(myAffRows, oper);
            }
        }
    }
    
    /**
     * Call by user only (always user) for change internal model`s state and must be informed listenners and actualed itself
     */
    public void sort() {
        // Listeners get a begin notification before the indexes are rebuilt and an end
        // notification after.
        fireParamChange(true, null, null, null); // Begin sort
        checkModel();
        // Every sort rebuilds the whole mapping and fires a full data change.
        reallocateIndexes();
        fireParamChange(false, null, null, null); // End sort
    }

    protected void checkModel() {
        // Runs only when checkEnabled. A size mismatch shows that a wrapped-model change was never
        // reported to this sorter.
        if (checkEnabled && rowIndexes.size()!=getRowCount()) {
            throw new UnexpectedException(this, "Sorter not informed of a change in model: rowIndexes.size()=" + rowIndexes.size() + ", model.getRowCount()=" + getRowCount() + " !");
        }
    }

    /**
     * Used by {@link #getValueAt(int, int)} - base methods in sorter model`s stack in bottom convertor
     */
    public int getWrappedModelRowIndex(int index) {
    	return rowIndexes.getWrappedRowIndex(index);
    }

    /**
     * Maps a wrapped model row index to the row index of this model; -100 is passed through.
     */
    public int getModelRowIndex4WrappedIndex(int index) {
        index = super.getModelRowIndex4WrappedIndex(index);
        // The superclass maps the index through its own layer first, and ABSENT_ROW_INDEX then
        // skips the lookup.
        return index == ABSENT_ROW_INDEX ? ABSENT_ROW_INDEX : rowIndexes.getMyRowIndex(index);
    }

    /**
     * Implement sorted mappings! On demand of tables...
     */
    public Object getValueAt(int aRow, int aColumn) {
        checkModel();
        // Maps the view row to the wrapped row. -1 means the row is out of range and reads as
        // null.
        int wrappedRowInd = getWrappedModelRowIndex(aRow);
        if (wrappedRowInd>=0) {
            return model.getValueAt(wrappedRowInd, aColumn);
        } else {
            return null; // BUG
        }
    }

    public boolean isCellEditable(int aRow, int aColumn) {
        checkModel();
        int wrappedRowInd = getWrappedModelRowIndex(aRow);
        return model.isCellEditable(wrappedRowInd, aColumn);
    }

    public void setValueAt(Object aValue, int aRow, int aColumn) {
        checkModel();
        int wrappedRowInd = getWrappedModelRowIndex(aRow);
        model.setValueAt(aValue, wrappedRowInd, aColumn);
    }

}
