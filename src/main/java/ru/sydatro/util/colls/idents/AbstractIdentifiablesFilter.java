/*
 * Base for filters that decide through two abstract predicates whether an identifiable passes,
 * either on its own or after a property change event. Listeners register under the
 * IdentifiablesFilterListener class in the inherited listenerList, and fireFilterChanged passes
 * this filter to each of them.
 */
package ru.sydatro.util.colls.idents;

import java.beans.PropertyChangeEvent;

public abstract class AbstractIdentifiablesFilter extends AbstractIdentifiablesListsLinkerDelegate
    implements IdentifiablesFilter
{

    protected AbstractIdentifiablesFilter() {
        super();
    }

    public abstract boolean isReceptee(Identifiable ident);

    public abstract boolean isRecepteeAfterPropChange(Identifiable ident, PropertyChangeEvent evt);

    public synchronized void addIdentifiablesFilterListener(final IdentifiablesFilterListener l) {
        listenerList.add(IdentifiablesFilterListener.class, l);
    }

    public synchronized void removeIdentifiablesFilterListener(final IdentifiablesFilterListener l) {
        listenerList.remove(IdentifiablesFilterListener.class, l);
    }

    protected synchronized void fireFilterChanged() {
        Object[] listeners = listenerList.getListenerList();
        // The array holds class and listener pairs, so the loop steps by two from the last pair
        // and reaches the most recently added listener first.
        for (int i = listeners.length - 2; i>=0; i-=2) {
            if (listeners[i]== IdentifiablesFilterListener.class) {
                IdentifiablesFilterListener l = (IdentifiablesFilterListener)listeners[i+1];
                l.notifyFilterChanged(this);
            }
        }
    }
}
