/*
 * Base class for filters that keeps listeners in a Swing EventListenerList. Subclasses call
 * fireObjectsFilterChanged to notify each registered listener with this filter as the argument.
 */
package ru.sydatro.util.flt;

import javax.swing.event.EventListenerList;

public abstract class AbstractObjectsFilter implements ObjectsFilter {

    protected final EventListenerList listenerList = new EventListenerList();

    protected AbstractObjectsFilter() {
    }

    public void addObjectsFilterListener(Listener l) {
        listenerList.add(Listener.class, l);
    }

    public void removeObjectsFilterListener(Listener l) {
        listenerList.remove(Listener.class, l);
    }

    protected synchronized void fireObjectsFilterChanged() {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores the class and the listener in alternating slots, so stepping by
        // two from the end visits each listener, with the most recently added first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == Listener.class) {
                Listener l = (Listener) listeners[i + 1];
                l.notifyFilterChanged(this);
            }
        }
    }

}
