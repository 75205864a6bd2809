/*
 * A PropertyChangeSupport that keeps two groups of listeners. Listeners marked with
 * SwingEventListener are stored in a SwingPropertyChangeSupport and notified on the event dispatch
 * thread. All other listeners stay in the base class and are notified on the thread that fires.
 * Every add, remove, fire and hasListeners call is routed to, or combined across, both groups.
 */
package ru.sydatro.gui.swing.event;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

public class AdaptivePropertyChangeSupport extends PropertyChangeSupport
{
    /**
     * Holds only SwingEventListener listeners; the base class holds the rest.
     */
    protected final SwingPropertyChangeSupport spcs;

    public AdaptivePropertyChangeSupport(final Object sourceBean)
    {
        super(sourceBean);
        spcs = new SwingPropertyChangeSupport(sourceBean);
    }

    /**
     * Routing is by the marker interface, and removal uses the same test, so a listener is always
     * removed from the group it was added to.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        if(listener instanceof SwingEventListener)
            spcs.addPropertyChangeListener(listener);
        else
            super.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        if(listener instanceof SwingEventListener)
            spcs.removePropertyChangeListener(listener);
        else
            super.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
        if(listener instanceof SwingEventListener)
            spcs.addPropertyChangeListener(propertyName, listener);
        else
            super.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(final String propertyName,
        final PropertyChangeListener listener)
    {
        if(listener instanceof SwingEventListener)
            spcs.removePropertyChangeListener(propertyName, listener);
        else
            super.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * The base class's firePropertyChange(String, ...) variants build the event and come here, so
     * each listener gets it once. On the event thread the event is delivered at once; otherwise it
     * is queued, so Swing listeners may get it after plain listeners and after this method returns.
     */
    public void firePropertyChange(final PropertyChangeEvent evt)
    {
        if(SwingUtilities.isEventDispatchThread())
            spcs.firePropertyChange(evt);
        else{
            // A SwingPropertyChangeSupport built with one argument notifies on whatever thread
            // calls it, so the call itself is moved onto the event thread, carrying the same event
            // object.
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    spcs.firePropertyChange(evt);
                }
            });
        }
        super.firePropertyChange(evt);
    }

    public boolean hasListeners(final String propertyName)
    {
        // True if either group has a listener for the property or for all properties.
        return (super.hasListeners(propertyName) || spcs.hasListeners(propertyName));
    }
}
