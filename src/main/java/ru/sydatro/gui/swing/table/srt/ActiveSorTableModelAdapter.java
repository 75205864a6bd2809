package ru.sydatro.gui.swing.table.srt;

import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * = {@link SorTableModelAdapter} + Listener of add/remove from {@link JTable} to {@link TableModel} as
 * a {@link TableModelListener} + {@link #attachSortController(JTable)} and {@link #detachSortController(JTable)}
 * for attach/detach {@link JTable}`s <i>controller</i> - mouse listeners for click sort.
 *
 */
public abstract class ActiveSorTableModelAdapter extends SorTableModelAdapter {

    /**
     * Tables registered as listeners of this model. The set stops a table that is added twice from
     * getting a second controller.
     */
    private final HashSet views = new HashSet(1);

    /**
     * If true, the sort <i>controller</i> is attached to each {@link JTable} as soon as it is added as a {@link TableModelListener} of the model.
     */
    protected final boolean attachControllerImmediately;

    public ActiveSorTableModelAdapter(TableModel model) {
        this(model, false);
    }

    public ActiveSorTableModelAdapter(TableModel model, boolean attachControllerImmediately) {
        super(model);
        this.attachControllerImmediately = attachControllerImmediately;
    }


    public void addTableModelListener(TableModelListener ml) {
        // Only JTable listeners get a controller. Any other listener passes straight to the
        // superclass.
        if (ml instanceof javax.swing.JTable && !views.contains(ml)) {
            views.add(ml);
            if (attachControllerImmediately) attachSortController((javax.swing.JTable)ml);
        }
        super.addTableModelListener(ml);
    }

    public void removeTableModelListener(TableModelListener ml) {
        super.removeTableModelListener(ml);
        // detachSortController runs for every recorded table, even when
        // attachControllerImmediately is false. So it must cope with a table whose controller was
        // never attached.
        if (ml instanceof javax.swing.JTable && views.contains(ml)) {
            views.remove(ml);
            detachSortController((javax.swing.JTable)ml);
        }
    }

    public abstract void attachSortController(javax.swing.JTable tab);
    protected abstract void detachSortController(javax.swing.JTable tab);

}
