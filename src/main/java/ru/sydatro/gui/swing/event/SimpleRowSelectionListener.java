/*
 * Passes each selection change computed by SimpleListSelectionListener on to a replaceable
 * RowSelectionListener. While the listener is null, changes are dropped.
 */
package ru.sydatro.gui.swing.event;

import java.util.Set;

public class SimpleRowSelectionListener extends SimpleListSelectionListener {
    protected RowSelectionListener rsl;

    public SimpleRowSelectionListener(RowSelectionListener rsl, boolean processAjusting) { super(processAjusting); this.rsl = rsl; }
    public SimpleRowSelectionListener(RowSelectionListener rsl) { this(rsl, false); }
    public SimpleRowSelectionListener() { this(null, false); }

    public synchronized RowSelectionListener getRowSelectionListener() { return rsl; }
    public synchronized void setRowSelectionListener(RowSelectionListener rsl) { this.rsl = rsl; }
    /**
     * @param newSelection Set&lt;Integer inxRow&gt;
     */
    protected synchronized void processSelectionChanged(final Set/*<Integer>*/ newSelection)
    {
        // Runs under the same lock as the setter, so the target cannot be replaced mid-call; the
        // set passed is a read-only view that later refreshes overwrite.
        if(rsl != null) rsl.processSelectionChanged(newSelection);
    }
}
