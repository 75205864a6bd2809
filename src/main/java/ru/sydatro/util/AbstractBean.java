package ru.sydatro.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.Set;

import ru.sydatro.gui.swing.event.AdaptivePropertyChangeSupport;

/**
 * Базовые возможности для создания реализаций поддержки бинных свойств (Java Bean).
 */
public abstract class AbstractBean implements SimpleBean {

    /**
     * Transient, so listeners are not serialized; after deserialization this is null until the
     * next addPropertyChangeListener call creates it.
     */
    protected transient AdaptivePropertyChangeSupport propChangeSupp;

    /**
     * Created on the first add. Synchronized so that concurrent first adds share one support
     * object.
     */
    private synchronized PropertyChangeSupport getPropertyChangeSupport(
        ) {
        if( propChangeSupp == null ) {
            propChangeSupp = new AdaptivePropertyChangeSupport( this );
        }
        return propChangeSupp;
    }

    /** Adds a PropertyChangeListener to the listener list.
      * The listener is registered for all properties.
      * @param listener  The PropertyChangeListener to be added
      */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener( listener );
    }

    /** Removes a PropertyChangeListener from the listener list.
      * This removes a PropertyChangeListener that was registered
      * for all properties.
      * @param listener  The PropertyChangeListener to be removed
      */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        // Never creates the support object just to remove from it.
        if( propChangeSupp != null ) {
            propChangeSupp.removePropertyChangeListener( listener );
        }
    }

    /**
     * Enables you to fire PropertyChangeEvent by a single call of the method.
     * @param evt a prepared PropertyChangeEvent.
     */
    protected synchronized void firePropertyChange( PropertyChangeEvent evt ) {
        // Events fired before any listener was ever added are dropped, as in every overload below.
        // Listeners run while this bean's monitor is held, since all these methods are
        // synchronized.
        if( propChangeSupp != null ) {
            propChangeSupp.firePropertyChange( evt );
        }
    }

    /**
     * Fires a boolean property change notification.
     * @param propertyName property name.
     * @param oldValue old value.
     * @param newValue new value.
     */
    protected synchronized void firePropertyChange( String propertyName, boolean oldValue, boolean newValue ) {
        if( propChangeSupp != null ) {
            propChangeSupp.firePropertyChange( propertyName, oldValue, newValue );
        }
    }

    /**
     * Fires a int property change notification.
     * @param propertyName property name.
     * @param oldValue old value.
     * @param newValue new value.
     */
    protected synchronized void firePropertyChange( String propertyName, int oldValue, int newValue ) {
        if( propChangeSupp != null ) {
            propChangeSupp.firePropertyChange( propertyName, oldValue, newValue );
        }
    }

    /**
     * Fires an <code>Object</code> property change notification.
     * @param propertyName property name.
     * @param oldValue old value.
     * @param newValue new value.
     */
    protected synchronized void firePropertyChange( String propertyName, Object oldValue, Object newValue ) {
        if( propChangeSupp != null ) {
            propChangeSupp.firePropertyChange( propertyName, oldValue, newValue );
        }
    }

    /**
     * @return true once a listener has ever been added, i.e. the support object exists.
     */
    protected synchronized boolean hasListeners(  ) {
        return propChangeSupp != null;
    }

    /**
     * @param propertyName property name.
     * @return true if there is at least one property change listener for specified property name.
     */
    protected synchronized boolean hasListeners( String propertyName ) {
        return propChangeSupp != null && propChangeSupp.hasListeners( propertyName );
    }

    /**
     * Adds the listener to every bean in the set when begin is true, otherwise removes it. Each
     * element must be a SimpleBean; a ClassCastException stops the loop with earlier beans already
     * changed.
     */
    public static void listen( boolean begin, PropertyChangeListener listener,
                            Set simpleBeans ) {
        for (Iterator it = simpleBeans.iterator(); it.hasNext();) {
            SimpleBean sb = (SimpleBean) it.next();
            if( begin ) sb.addPropertyChangeListener( listener );
            else sb.removePropertyChangeListener( listener );
        }
    }
}
