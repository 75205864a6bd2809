package ru.sydatro.gui.swing.table.srt;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * = {@link ActiveSorTableModelAdapter} + {@link SimpleSorTableController}.<br>
 * The <i>controller</i> is attached to each {@link JTable} immediately.<br>
 * Sort mode on header click (not sorted -> ascending -> descending -> not sorted -> ...):
 * @see SimpleSorTableController#perform(int, java.awt.event.MouseEvent)
 *
 */
public class SimpleSorTableModelAdapter extends ActiveSorTableModelAdapter {

    /**
     * For attach/detach table listeners.
     */
    protected final SimpleSorTableController controller = new SimpleSorTableController(this);

    public SimpleSorTableModelAdapter(TableModel model) {
        // true: a controller is attached as soon as a JTable registers as a listener.
        super(model, true);
    }

    public void attachSortController(JTable tab) {
        javax.swing.table.JTableHeader th = tab.getTableHeader();
        // Every table shares the same listener instances, so detachSortController removes exactly
        // what was added here.
        th.addMouseListener(controller.getMouseListener());
        th.addMouseMotionListener(controller.getMouseMotionListener());
    }

    protected void detachSortController(JTable tab) {
        javax.swing.table.JTableHeader th = tab.getTableHeader();
        th.removeMouseListener(controller.getMouseListener());
        th.removeMouseMotionListener(controller.getMouseMotionListener());
    }

}
