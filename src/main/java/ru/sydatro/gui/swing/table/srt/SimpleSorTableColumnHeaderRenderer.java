/*
 * Paints a table header cell with the sorter's state for its column: an arrow icon for the
 * direction and, optionally, the column's place among the sort keys before the header text. It
 * reads everything from the table's own model, which must be the sorting adapter, and converts the
 * view column to a model column first, because sort state is kept by model index.
 */
package ru.sydatro.gui.swing.table.srt;

/**
 * For use with {@link SorTableModelAdapter}
 */

public class SimpleSorTableColumnHeaderRenderer extends javax.swing.table.DefaultTableCellRenderer {
    
    /**
     * Transform table columns indexes to table model columns indexes
     */
    public static int getTableModelColumnIndex(javax.swing.JTable tab, int columnModelIndex) {
        // View and model columns differ once columns are moved: if view column 0 shows model
        // column 2, this returns 2.
        return tab.getColumnModel().getColumn(columnModelIndex).getModelIndex();
    }

    protected static final javax.swing.ImageIcon ASC_ICON = ru.sydatro.util.FileMng.getImageFromClassPath("ru/sydatro/gui/swing/table/srt/icons/asc.gif");
    protected static final javax.swing.ImageIcon DESC_ICON = ru.sydatro.util.FileMng.getImageFromClassPath("ru/sydatro/gui/swing/table/srt/icons/desc.gif");
    protected static final javax.swing.ImageIcon NOTS_ICON = ru.sydatro.util.FileMng.getImageFromClassPath("ru/sydatro/gui/swing/table/srt/icons/nots.gif");

    /**
     * Ordered so that direction + 1 is the index: -1 gives DESC_ICON, 0 gives NOTS_ICON, 1 gives
     * ASC_ICON.
     */
    private static final javax.swing.ImageIcon[] iconsTab = {DESC_ICON, NOTS_ICON, ASC_ICON};

    protected boolean sortPosVisible;
    protected boolean notSortVisible;

    /**
     * Only this constructor centres the text; the two-argument one keeps the default alignment.
     */
    public SimpleSorTableColumnHeaderRenderer() {
        this(false, false);
        setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    }

    public SimpleSorTableColumnHeaderRenderer(boolean sortPosVisible, boolean notSortVisible) {
        super();
        this.sortPosVisible = sortPosVisible;
        this.notSortVisible = notSortVisible;
    }

    public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final javax.swing.table.TableModel tm = table.getModel();
        if (tm instanceof SorTableModelAdapter) {
            final SorTableModelAdapter sorter = (SorTableModelAdapter)tm;
            if (table!=null) {
                javax.swing.table.JTableHeader header = table.getTableHeader();
                if (header!=null) {
                    setForeground(header.getForeground());
                    setBackground(header.getBackground());
                    setFont(header.getFont());
                }
            }

            setBorder(javax.swing.UIManager.getBorder("TableHeader.cellBorder"));

            int modelIndex = getTableModelColumnIndex(table, column);
            // getColumnSM creates a default unsorted ColumnSM on first use, so any column yields a
            // direction.
            int curSortDir = sorter.getColumnSM(modelIndex).getSortDir();

            javax.swing.ImageIcon icon;
            // Unsorted columns get the NOTS icon only when notSortVisible is set; otherwise no
            // icon.
            icon = (curSortDir==ColumnSM.NOT_SORT) ?
                       notSortVisible ?
                           iconsTab[curSortDir + 1] :
                           null :
                       iconsTab[curSortDir +
                       1];

            setIcon(icon);
            // The position is shown one-based: first key gives "1  Name". A column missing from
            // the key list has position -1 and so shows "0  ".
            setText("" + (sortPosVisible ? sorter.getColumnSortPos(modelIndex) + 1 + "  " : "") + (value==null ? "" : value.toString()));
            return this;

        } else {
            throw new UnsupportedOperationException("You must don`t use SimpleSorTableColumnHeaderRenderer with JTable, where TableModel other than SorTableModelAdapter!");
        }
    }
}
