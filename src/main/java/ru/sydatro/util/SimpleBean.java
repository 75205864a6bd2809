package ru.sydatro.util;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

/** 
 * Интерфейс для реализации Simple-Бинов.
 * Соответствует определению в спецификации:
 * простым  Java Bean считается объект любого класса, который определяет 
 * один или более свойств, связываемых в единое целое.
 */
public interface SimpleBean
        extends Serializable {
    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     * <p>
     * @param l  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener l);
    
    /**
     * Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     * <p>
     * @param l  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener l);
}
