/*
 * Holds one column's sort direction and compares two of that column's cell values, with the result
 * scaled by that direction so the same code serves ascending and descending order. The sorter
 * adapter asks it for each column in its sort-key list in turn. The direction is plain mutable
 * state: changing it does not re-sort anything, so callers such as the header click handler call
 * the sorter's sort afterwards.
 */
package ru.sydatro.gui.swing.table.srt;

public class ColumnSM implements java.util.Comparator {

    /**
     * The direction constants are also the factors applied to every comparison result, so their
     * values of 0, 1 and -1 matter.
     */
    public final static int NOT_SORT = 0;
    public final static int ASC_SORT = 1;
    public final static int DESC_SORT = -1;

    private final SorTableModelAdapter sorter;
    private final java.util.Comparator comparator;
    private final boolean nullsBigger;

    private int currSortDir = NOT_SORT; // Default

    public ColumnSM(SorTableModelAdapter sorter) {
        this(sorter, NOT_SORT, null, true); // Default
    }

    public ColumnSM(SorTableModelAdapter sorter, int initSortDir) {
        this(sorter, initSortDir, null, true); // Default
    }

    public ColumnSM(SorTableModelAdapter sorter, java.util.Comparator comparator) {
        this(sorter, NOT_SORT, comparator, true); // Default
    }

    public ColumnSM(SorTableModelAdapter sorter, int initSortDir, java.util.Comparator comparator, boolean nullsBigger) {
        this.sorter = sorter;
        this.currSortDir = initSortDir;
        this.comparator = comparator;
        this.nullsBigger = nullsBigger;
    }

    public int getSortDir() {
        return currSortDir;
    }

    public void setSortDir(int newSortDir) {
        if (newSortDir!=this.currSortDir) {
            int oldSortDir = this.currSortDir;
            this.currSortDir = newSortDir;
        }
    }

    public boolean isNullsBigger() {
        return nullsBigger;
    }

    /**
     * With NOT_SORT every pair compares equal, so the row comparator moves on to the next key
     * column.
     */
    public int compare(Object o1, Object o2) {
        if (currSortDir==NOT_SORT) return 0;
        int ret;
        if (comparator==null) {
            if (o1==null && o2==null) {
                return 0;
            } else
            if (o1==null) {
                // With nullsBigger, a null first value ranks after any non-null one in ascending
                // order.
                ret = nullsBigger ? 1 : -1;
            } else
            if (o2==null) {
                ret = nullsBigger ? -1 : 1;
            } else
            if (o1 instanceof java.lang.Comparable && o2 instanceof java.lang.Comparable) {
                // Values of different classes are compared by their text, so 10 against "9" gives
                // "10" before "9".
                if (o1.getClass().equals(o2.getClass())) {
                    ret = ((java.lang.Comparable)o1).compareTo(((java.lang.Comparable)o2));
                } else {
                    ret = o1.toString().compareTo(o2.toString());
                }
            } else
            if (o1 instanceof Boolean && o2 instanceof Boolean) {
                boolean b1 = ((Boolean)o1).booleanValue();
                boolean b2 = ((Boolean)o2).booleanValue();
                if (b1==b2) ret = 0; else if (b1) ret = 1; else ret = -1;
            } else {
                ret = 0;
            }
        } else {
            ret = comparator.compare(o1, o2);
        }
        // Descending flips the sign, nulls included: a null with nullsBigger gives 1 ascending but
        // -1 descending, so nulls then come first.
        return ret * currSortDir;
    }

}
