/*
 * Table model whose rows are the visible internal frames of one desktop, leaving out frames in a
 * caller-supplied set. Column 0 shows each frame's title and column 1 whether it is iconified. A
 * list fixes the row order, and a map from frame to row index is kept consistent with that list.
 * The constructor fills both from the desktop and replaces the desktop's manager with a delegating
 * wrapper. Each open, close, maximize, minimize, iconify, deiconify, activate or deactivate then
 * posts a per-frame update to the event thread, which updates, appends or removes that frame's
 * row.
 */
package ru.sydatro.gui.swing.desk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.DesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import ru.sydatro.gui.swing.table.AbstractExtendedTableModel;
import ru.sydatro.jext.ImmutableStore;

public class DMIFramesTM extends AbstractExtendedTableModel {
    /**
     * The position in this list is the table row number.
     */
    private final ArrayList arr; // of JInternalFrames

    /**
     * JInternalFrame => Integer - index
     *
     */
    private final Map knownFrames;

    private final JDesktopPane desk;

    /**
     * Kept by reference, so changes the caller makes to the set affect later refreshes and events.
     */
    private final Set frames2Exclude;

    public DMIFramesTM(JDesktopPane desktop, Set frames2Exclude) {
        super();
        this.desk = desktop;
        this.frames2Exclude = frames2Exclude;
        arr = new ArrayList();
        knownFrames = new HashMap();
        // Holding the desktop's tree lock keeps frames from being added or removed between taking
        // the snapshot and installing the interceptor.
        synchronized (desktop.getTreeLock()) {
            fullRefresh();
            setDesktopManagerInterceptor(desktop);
        }
    }

    private synchronized void fullRefresh() {
        arr.clear();
        knownFrames.clear();
        JInternalFrame[] visFrames = DesktopUtils.getVisibleFrames(desk);
        for (int i = 0; i < visFrames.length; i += 1) {
            JInternalFrame cf = visFrames[i];
            // The containsKey check stops a frame that appears twice from getting two rows.
            if (!frames2Exclude.contains(cf) && !knownFrames.containsKey(cf)) {
                arr.add(cf);
                knownFrames.put(cf, ImmutableStore.getInteger(arr.size() - 1));
            }
        }
        fireTableDataChanged();
    }

    private boolean isFrameVisible(JInternalFrame f) {
        return f.isVisible();
    }

    private void reindexKnownFrames() {
        int len = arr.size();
        for (int i = 0; i < len; i += 1) {
            Object frame = arr.get(i);
            knownFrames.put(frame, ImmutableStore.getInteger(i));
        }
    }

    /**
     * A known visible frame has its row repainted. A known frame that is now hidden is removed. An
     * unknown visible frame is appended. An unknown hidden frame is ignored. For example, with
     * rows [A, B, C], closing B leaves [A, C], and reindexing moves C from index 2 to 1.
     */
    private synchronized void frameStateChanged(JInternalFrame f) {
        if (frames2Exclude.contains(f)) {
            return;
        }
        int newIndex;
        Integer frameIndex = (Integer)knownFrames.get(f);
        boolean frameVisible = isFrameVisible(f);
        if (frameIndex != null) {
            int ind = frameIndex.intValue();
            if (frameVisible) {
                fireTableRowsUpdated(ind, ind);
            } else { // delete this frame
                arr.remove(ind);
                knownFrames.remove(f);
                // Every frame after the removed one shifts down by one, so the whole map is
                // rebuilt from the list.
                reindexKnownFrames();
                fireTableDataChanged();
            }
        } else {
            if (frameVisible) {
                arr.add(f);
                newIndex = arr.size() - 1;
                knownFrames.put(f, ImmutableStore.getInteger(newIndex));
                reindexKnownFrames();
                fireTableDataChanged();
            }
        }
    }

    public int getColumnCount() {
        return 2; // frame title & opened/iconified
    }

    public synchronized int getRowCount() {
        return arr.size();
    }

    public int getPreferredColumnWidth(int colIndex) {
        switch (colIndex) {
            case 0: return 342;
            case 1: return 108;
            default:
                return super.getPreferredColumnWidth(colIndex);
        }
    }

    public String getColumnName(int colIndex) {
        switch (colIndex) {
            case 0: return "Заголовок";
            case 1: return "состояние";
            default:
                return super.getColumnName(colIndex);
        }
    }
    
    public Class getColumnClass(int colIndex) {
        switch (colIndex) {
            case 0: return String.class;
            case 1: return String.class;
            default:
                return super.getColumnClass(colIndex);
        }
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for a row outside 0..size-1.
     */
    public synchronized JInternalFrame getFrameAtRow(int row) {
        return (JInternalFrame)arr.get(row);
    }

    public synchronized Object getValueAt(int rowIndex, int colIndex) {
        JInternalFrame f = getFrameAtRow(rowIndex);
        switch (colIndex) {
            case 0: return f.getTitle();
            // Shows "свёрнуто" for an iconified frame and "открыто" otherwise.
            case 1: return (f.isIcon()) ? "свёрнуто" :"открыто";
            default:
                return super.getValueAt(rowIndex, colIndex);
        }
    }

    private void setDesktopManagerInterceptor(JDesktopPane desktop) {
        // The previous manager is wrapped rather than discarded, so the desktop keeps its existing
        // behaviour and only gains notifications.
        desktop.setDesktopManager(new DesktopManagerInt(desktop.getDesktopManager()));
    }

    private class DesktopManagerInt extends DesktopManagerWrapper {
        private DesktopManagerInt(DesktopManager wr) {
            super(wr);
        }

        /**
         * The update runs later on the event dispatch thread, after the wrapped manager has
         * finished changing the frame, so the model reads its final visibility. The string
         * argument is not read.
         */
        private void mess(final JInternalFrame f, String m) {
            SwingUtilities.invokeLater
                (
                    new Runnable() {
                        public void run() {
                            frameStateChanged(f);
                        }
                    }
                );
        }

        public void openFrame(JInternalFrame f) {
            super.openFrame(f);
            mess(f, "opened");
        }

        public void closeFrame(JInternalFrame f) {
            super.closeFrame(f);
            mess(f,"closed");
        }

        public void maximizeFrame(JInternalFrame f) {
            super.maximizeFrame(f);
            mess(f, "maximized");
        }

        public void minimizeFrame(JInternalFrame f) {
            super.minimizeFrame(f);
            mess(f,"minimized");
        }

        public void iconifyFrame(JInternalFrame f) {
            super.iconifyFrame(f);
            mess(f, "iconified");
        }

        public void deiconifyFrame(JInternalFrame f) {
            super.deiconifyFrame(f);
            mess(f, "deiconified");
        }

        public void activateFrame(JInternalFrame f) {
            super.activateFrame(f);
            mess(f, "activated");
        }

        public void deactivateFrame(JInternalFrame f) {
            super.deactivateFrame(f);
            mess(f, "deactivated");
        }

    }
}
