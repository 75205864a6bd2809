package ru.sydatro.gui.swing.event;

import java.util.Set;

/**
 * The set passed is a live read-only view; copy it to keep it beyond the call.
 */
public interface RowSelectionListener {
    /**
     * @param selection Set<Integer>  - из целых значений набор выделенных строк
     */
    public void processSelectionChanged(final Set/*<Integer>*/ selection);
}
