package ru.sydatro.util;

import java.util.Arrays;

import javax.swing.event.EventListenerList;

/**
 * Базовый класс с поддержкой EventListenerList.
 */
public abstract class AbstractEventSource {
    protected final EventListenerList listenerList = new EventListenerList();

    protected AbstractEventSource(  ) {
    }

    /**
     * Listeners get no notice. The array's slots are set to null instead of calling remove for
     * each listener.
     */
    public synchronized void done() {
        // clears the listener entries held by the list
        Arrays.fill( listenerList.getListenerList(), null );
    }
}
