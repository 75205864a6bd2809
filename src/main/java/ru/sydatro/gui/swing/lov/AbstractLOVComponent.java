/*
 * Base for list-of-values components. It keeps listeners in a Swing EventListenerList and delivers
 * three events: selection made, cancelled and selection changed. Subclasses raise these through
 * the protected fire methods and supply isSelectionExists, which decides whether an OK close is
 * allowed.
 */
package ru.sydatro.gui.swing.lov;

import javax.swing.event.EventListenerList;

public abstract class AbstractLOVComponent implements LOVComponent {

    /**
     * Event codes double as indexes into LIS_TYPES, so their values and the order of that array
     * must match.
     */
    private static final int SELECTION_MADE = 0;
    private static final int CANCELLED = 1;
    private static final int SEL_CHANGED = 2;

    /**
     * The first two events go to LOVListener and the third to LOVSelectionListener.
     */
    private static final Class[] LIS_TYPES = {
        LOVListener.class,
        LOVListener.class,
        LOVSelectionListener.class
    };

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * getListenerList returns class and listener pairs side by side, and the loop walks them
     * backwards in steps of two. For example, with [LOVListener, a, LOVSelectionListener, b] and
     * SEL_CHANGED, i=2 matches and notifies b, while i=0 does not match.
     */
    private void fireEvent(int type) {
        final Object[] listeners = listenerList.getListenerList();
        final Class lisClass = LIS_TYPES[type];
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == lisClass) {
                switch (type) {
                    case SELECTION_MADE: ((LOVListener) listeners[i + 1]).notifyLOVSelectionMade(this); break;
                    case CANCELLED: ((LOVListener) listeners[i + 1]).notifyLOVCancelled(this); break;
                    case SEL_CHANGED:  ((LOVSelectionListener) listeners[i + 1]).notifyLOVSelectionChanged(this); break;
                }
            }
        }
    }

    protected void fireLOVSelectionMade() {
        fireEvent(SELECTION_MADE);
    }

    protected void fireLOVCancelled() {
        fireEvent(CANCELLED);
    }

    protected void fireLOVSelectionChanged() {
        fireEvent(SEL_CHANGED);
    }

    public void addLOVListener(LOVListener lis) {
        listenerList.add(LOVListener.class, lis);
    }

    public void removeLOVListener(LOVListener lis) {
        listenerList.remove(LOVListener.class, lis);
    }

    public void addLOVSelectionListener(LOVSelectionListener lis) {
        listenerList.add(LOVSelectionListener.class, lis);
    }

    public void removeLOVSelectionListener(LOVSelectionListener lis) {
        listenerList.remove(LOVSelectionListener.class, lis);
    }

    public abstract boolean isSelectionExists();
    
    /**
     * Cancel is always allowed, OK only once a selection exists, and any other reason code is
     * refused.
     */
    public boolean canBeClosed(int reason) {
        return reason == CLOSE_REASON_CANCEL || (reason == CLOSE_REASON_OK && isSelectionExists());
    }

    /**
     * Does nothing here; subclasses may override it to react when the host dialog opens or closes.
     */
    public void notifyVisible(boolean vis) {
        
    }

}
