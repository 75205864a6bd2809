/*
 * Base for views or controllers over identifiables that report selection changes. Selection
 * listeners live in one EventListenerList. fireSelectionChanged passes this object and the
 * selected set to each listener, and done clears the registry.
 */
package ru.sydatro.util.colls.idents;

import java.util.Arrays;
import java.util.Set;

import javax.swing.event.EventListenerList;

public abstract class AbstractIdentifiablesVC implements IdentifiablesVC {

    protected final EventListenerList listenerList = new EventListenerList();

    protected AbstractIdentifiablesVC() {
        super();
    }

    /**
     * Nulls every slot of the array returned by getListenerList, so fireSelectionChanged finds no
     * matching class afterwards.
     */
    public synchronized void done() {
        Arrays.fill(listenerList.getListenerList(), null);
    }

    public synchronized void addIdentsSelectionListener(final IdentsSelectionListener l) {
        listenerList.add(IdentsSelectionListener.class, l);
    }

    public synchronized void removeIdentsSelectionListener(final IdentsSelectionListener l) {
        listenerList.remove(IdentsSelectionListener.class, l);
    }

    protected synchronized void fireSelectionChanged(final Set selectedIdentifiables) {
        final Object[] listeners = listenerList.getListenerList();
        // Iterates the class and listener pairs from the end, notifying the newest listener first.
        // Each listener receives the same set instance.
        for (int i = listeners.length - 2; i>=0; i-=2) {
            if (listeners[i]==IdentsSelectionListener.class) {
                IdentsSelectionListener l = (IdentsSelectionListener)listeners[i+1];
                l.notifySelectionChanged(this, selectedIdentifiables);
            }
        }
    }
}
