package ru.sydatro.gui.swing.event;

import java.util.EventListener;

/**
 *  таким должен быть обозначен любой Listener,
 * вызываемый из обработчиков событий Swing, когда те не выкрутятся
 * самостоятельно, а воспользуются AdaptivePropertyChangeSupport-ом.
 */
public interface SwingEventListener extends EventListener
{
}
