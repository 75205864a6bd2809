/*
 * Listener that may throw checked exceptions; ListenerWEAdapter turns it into an IListener.
 */
package ru.sydatro.event;

import java.util.EventListener;

public interface IListenerWithException extends EventListener {

  public void tryAcceptEvent(UEvent evt) throws Exception;

}
