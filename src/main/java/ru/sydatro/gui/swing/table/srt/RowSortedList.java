package ru.sydatro.gui.swing.table.srt;

import ru.sydatro.jext.MutableInt;

/**
 * Use only with SorTableModelAdapter!
 */
public class RowSortedList extends java.util.AbstractList {
    
    /**
     * Position in this list is the row index of the sorted view. Each element is a MutableInt
     * holding the row index in the wrapped model. Lookups by a new MutableInt depend on MutableInt
     * equality by value.
     */
    private final java.util.ArrayList wrappedRowIndexes = new java.util.ArrayList(); // Address - rows indexes in wrapped model

    private final java.util.Comparator rowComparator;
    private final SorTableModelAdapter sorter;

    RowSortedList(java.util.Comparator comparator, SorTableModelAdapter sorter) {
        super();
        rowComparator = comparator;
        this.sorter = sorter;
    }

    /**
     * Rebuilds the identity mapping 0..newSize-1 and then sorts it. newSize 0 leaves the list
     * empty.
     */
    public synchronized void refresh(int newSize) {
        // At start equal row orders
        wrappedRowIndexes.clear();
        for (int i=0; i<newSize; i++) {
            final MutableInt ii = new MutableInt(i);
            wrappedRowIndexes.add(ii);
        }
        // Collections.sort writes back through set(), so set must stay backed by
        // wrappedRowIndexes.
        sort(); // After refresh
    }

    /**
     * Used in {@link SorTableModelAdapter#getWrappedModelRowIndex(int)}
     */
    public int getWrappedRowIndex(int myIndex) {
        MutableInt mi = (MutableInt)get(myIndex);
        if (mi!=null) {
            return mi.i;
        } else {
            // BUG ????
            System.out.println("RowSortedList BUG 1");
            return -1;
        }
    }

    /**
     * @return my position of wrapped indexes row or -1 if not found.
     * Used in {@link SorTableModelAdapter#tableDataChanged(javax.swing.event.TableModelEvent)}
     * TODO May be bad optimized - some binary search ???
     */
    public int getMyRowIndex(int wrappedRowIndex) {
        // Linear scan, so each lookup is O(n) in the row count.
        return wrappedRowIndexes.indexOf(new MutableInt(wrappedRowIndex));
    }

    private synchronized void sort() {
        // With no sort column every row compares equal. The stable sort then keeps the identity
        // order.
        java.util.Collections.sort(this, rowComparator);
    }

    /**
     * java.util.AbstractList implementation
     */

    public Object get(int index) {
        // An index at or past the end yields null, which getWrappedRowIndex turns into -1.
        if (index<wrappedRowIndexes.size()) {
            return wrappedRowIndexes.get(index);
        } else {
            // BUG ????
            System.out.println("RowSortedList BUG 2");
            return null;
        }
    }

    public int size() {
        return wrappedRowIndexes.size();
    }

    public Object set(int index, Object element) {
        return wrappedRowIndexes.set(index, element);
    }

    public void add(int index, Object element) {
        wrappedRowIndexes.add(index, element);
    }

    /**
     * Move row from position myRowIndex to position according his data.
     * @param myRowIndex adress row in self list
     * @return new adress row in self list
     * @throws ClassCastException from comparator.compare(x, y) if x or/and y is not MutableInt.
     * Used in {@link SorTableModelAdapter#tableDataChanged(javax.swing.event.TableModelEvent)}
     */
    public int moveRow(int myRowIndex) {
        final MutableInt wRow = (MutableInt)wrappedRowIndexes.remove(myRowIndex);
        // The binary search assumes the remaining rows are ordered by rowComparator. Among equal
        // rows, the position it lands on is not fixed.
        myRowIndex = java.util.Collections.binarySearch(wrappedRowIndexes, wRow, rowComparator);
        if (myRowIndex<0) {
            // Converts the not-found result into the insertion point, for example -3 becomes 2.
            myRowIndex = -myRowIndex-1;
        }
        wrappedRowIndexes.add(myRowIndex, wRow);
        return myRowIndex;
    }

    /**
     * Insert wrappedRowIndex in wrappedRowIndexes list according rowComparator.
     * @return current adress row in wrappedRowIndexes list.
     * Used in {@link SorTableModelAdapter#tableDataChanged(javax.swing.event.TableModelEvent)}
     */
    public int insertRow(int wrappedRowIndex) {
        // The wrapped rows from the inserted one on have moved down by one.
        for (java.util.Iterator it = wrappedRowIndexes.iterator(); it.hasNext();) {
            MutableInt m = (MutableInt)it.next();
            if (m.i >= wrappedRowIndex) m.i++;
        }
        final MutableInt iRow = new MutableInt(wrappedRowIndex);
        // In an unsorted view the new row is appended at the end.
        if (sorter.isSorted()) {
            int myRowIndex = java.util.Collections.binarySearch(wrappedRowIndexes, iRow, rowComparator);
            if (myRowIndex<0) myRowIndex = -myRowIndex-1; // Insertion point
            wrappedRowIndexes.add(myRowIndex, iRow);
            return myRowIndex;
        } else {
            int myRowIndex = wrappedRowIndexes.size();
            wrappedRowIndexes.add(iRow);
            return myRowIndex;
        }
    }

    /**
     * With decrement all greating indexes...<br>
     * Used in {@link SorTableModelAdapter#tableDataChanged(javax.swing.event.TableModelEvent)}
     */
    public Object remove(int index) {
        // decIfGreater is applied with the removed wrapped index, so the remaining entries keep
        // matching the wrapped model after its own row removal.
        MutableInt ret = (MutableInt)wrappedRowIndexes.remove(index);
        int wrow = ret.i;
        java.util.ListIterator it = wrappedRowIndexes.listIterator();
        while (it.hasNext()) {
            ((MutableInt)it.next()).decIfGreater(wrow);
        }
        return ret;
    }

    public void dump() {
        System.out.println("---------");
        System.out.println("wrappedRowIndexes=" + wrappedRowIndexes);
        System.out.println("---------");
    }

}
