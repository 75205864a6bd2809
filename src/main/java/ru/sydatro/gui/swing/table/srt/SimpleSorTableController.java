/*
 * Turns mouse events on a table header into sort changes and header tooltips. Clicks and moves
 * both map the pointer's x position to a view column and then to a model column before acting. A
 * click cycles that column's direction, makes it the first sort key and re-sorts through the
 * sorter; a move asks the base model for that column's tooltip and sets it on the header only when
 * it differs from the last one set.
 */
package ru.sydatro.gui.swing.table.srt;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Table header mouse listeners for click sorting
 * TODO Make another system clicks (Ctr-, Shl-, Alt- ...)
 */
public class SimpleSorTableController {

    /**
     * One listener pair is made per controller and can be added to several headers; the same pair
     * must be passed to remove them.
     */
    protected final SorTableModelAdapter sorter;
    private final MouseListener ml;
    private final MouseMotionListener mml;

    public SimpleSorTableController(SorTableModelAdapter sorter) {
        this.sorter = sorter;
        // The adapters only forward to the protected methods, so subclasses change behaviour by
        // overriding those.
        this.ml = new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                SimpleSorTableController.this.mouseClicked(evt);
            }
        };
        this.mml = new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                SimpleSorTableController.this.mouseMoved(evt);
            }
        };
    }

    public MouseListener getMouseListener() {
        return ml;
    }

    public MouseMotionListener getMouseMotionListener() {
        return mml;
    }

    protected void mouseClicked(java.awt.event.MouseEvent evt) {
        // Selected modified column from header click
        javax.swing.table.JTableHeader th = (javax.swing.table.JTableHeader) evt.getSource();
        javax.swing.JTable table = th.getTable();
        javax.swing.table.TableColumnModel colMod = table.getColumnModel();
        // getColumnIndexAtX gives -1 when the pointer is beyond the last column, so such clicks
        // are ignored.
        int colI = colMod.getColumnIndexAtX(evt.getX());
        if (colI>=0) {
            int modColInd = colMod.getColumn(colI).getModelIndex(); // Choose modified column
            if (modColInd>=0) {
                perform(modColInd, evt);
            }
        }
    }

    /**
     * Last tooltip set, kept so the header is only updated when the column under the pointer
     * changes its text.
     */
    private String oldToolTip = null;

    protected void mouseMoved(java.awt.event.MouseEvent evt) {
        // Selected column from header moved
        javax.swing.table.JTableHeader th = (javax.swing.table.JTableHeader) evt.getSource();
        javax.swing.JTable table = th.getTable();
        javax.swing.table.TableColumnModel colMod = table.getColumnModel();
        int colI = colMod.getColumnIndexAtX(evt.getX());
        if (colI>=0) {
            int modColInd = colMod.getColumn(colI).getModelIndex(); // Choose modified column
            if (modColInd>=0) {
                String newTT = getToolTipText(modColInd, table.getModel());
                // Update when exactly one of the two is null, or when both are set and differ.
                if ((newTT==null) ^ (oldToolTip==null) || newTT!=null && !newTT.equals(oldToolTip)) {
                    oldToolTip = newTT;
                    th.setToolTipText(newTT);
                }
            }
        }
    }

    /**
     * Unwraps one wrapper layer, since tooltips come from the base model; other models give no
     * tooltip.
     */
    protected String getToolTipText(int modelColIndex, javax.swing.table.TableModel tm) {
        if (tm instanceof ru.sydatro.gui.swing.table.TableModelWrapper) {
            tm = ((ru.sydatro.gui.swing.table.TableModelWrapper)tm).getBaseTableModel();
        }
        if (tm instanceof ru.sydatro.gui.swing.table.ExtendedTableModel) {
            ru.sydatro.gui.swing.table.ExtendedTableModel etm = (ru.sydatro.gui.swing.table.ExtendedTableModel)tm;
            return etm.getColumnTooltip(modelColIndex);
        }
        return null;
    }

    protected void perform(int tmColumnIndex, java.awt.event.MouseEvent evt) {
        /**
         * Default realisation :
         * 1. Simple sort:
         *      NotSorted -> ASC -> DESC -> NotSorted -> ...
         * 2. Clicked column becomes the first sort key
         */
        ColumnSM csm = sorter.getColumnSM(tmColumnIndex);
        int sortDir = csm.getSortDir();
        // Cycles 0 to 1 to -1 and back: from ascending, 1 becomes 2, which wraps to -1.
        if (++sortDir>1) sortDir = -1;
        csm.setSortDir(sortDir);
        // This re-sorts only when the column's key position changes, so the explicit sort below is
        // still needed when the column already was the first key.
        sorter.setColumnSortPos(tmColumnIndex, 0);
        sorter.sort();
    }

}
