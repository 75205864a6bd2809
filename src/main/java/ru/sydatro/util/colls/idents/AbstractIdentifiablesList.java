/*
 * Base for observable identifiable lists that keeps two listener registries and splits change
 * notices between them. Listeners that implement SwingEventListener are notified on the Swing
 * event thread. All others are notified directly on the thread that calls fireOperation.
 * Subclasses call fireOperation around each add or remove. The will flag tells whether the change
 * is about to happen or has already happened, and isAdding tells its direction.
 */
package ru.sydatro.util.colls.idents;

import java.util.Arrays;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import ru.sydatro.gui.swing.event.SwingEventListener;
import ru.sydatro.util.AbstractBean;

public abstract class AbstractIdentifiablesList extends AbstractBean implements IdentifiablesList {

    protected final EventListenerList listenerList = new EventListenerList();

    /**
     * Holds only listeners that implement SwingEventListener; fireOperation notifies them on the
     * event dispatch thread.
     */
    protected final EventListenerList swingListenerList = new EventListenerList();
    
    protected AbstractIdentifiablesList() {
        super();
    }

    /**
     * Writes null into every slot of the arrays that getListenerList returns, so later fire loops
     * find no matching class entry.
     */
    public synchronized void done() {
        Arrays.fill(listenerList.getListenerList(), null);
        Arrays.fill(swingListenerList.getListenerList(), null);
    }

    public synchronized void addChangeListener(final IdentifiablesList.ChangeListener l) {
        // The listener must be removed through the same branch it was added by, which holds as
        // long as its type does not change.
        if (l instanceof SwingEventListener) {
            swingListenerList.add(IdentifiablesList.ChangeListener.class, l);
        } else {
            listenerList.add(IdentifiablesList.ChangeListener.class, l);
        }
    }

    public synchronized void removeChangeListener(final IdentifiablesList.ChangeListener l) {
        if (l instanceof SwingEventListener) {
            swingListenerList.remove(IdentifiablesList.ChangeListener.class, l);
        } else {
            listenerList.remove(IdentifiablesList.ChangeListener.class, l);
        }
    }

    /**
     * When called off the event thread, the Swing notice is queued with invokeLater and runs after
     * this method returns. A Swing listener may therefore get even a will=true notice after the
     * list has already changed.
     */
    protected synchronized void fireOperation(final boolean will, final boolean isAdding, final Set idents) {
        if (SwingUtilities.isEventDispatchThread()) {
            fireOperation(swingListenerList, this, will, isAdding, idents);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireOperation(swingListenerList, AbstractIdentifiablesList.this, will, isAdding, idents);
                }
            });
        }
        // Non-Swing listeners are notified synchronously on the calling thread while this list's
        // monitor is still held.
        fireOperation(listenerList, this, will, isAdding, idents);
    }

    private static void fireOperation(final EventListenerList listenerList, final IdentifiablesList list,
                                      final boolean will, final boolean isAdding, final Set idents)
    {
        final Object[] listeners = listenerList.getListenerList();
        // The loop walks the class and listener pairs backwards, so the newest listener is
        // notified first.
        for (int i = listeners.length - 2; i>=0; i-=2) {
            if (listeners[i]==IdentifiablesList.ChangeListener.class) {
                IdentifiablesList.ChangeListener l = (IdentifiablesList.ChangeListener)listeners[i+1];
                l.notifyOperation(list, will, isAdding, idents);
            }
        }
    }
}
