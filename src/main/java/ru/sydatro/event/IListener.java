/*
 * Receiving end of every broadcast; Center both implements and stores these.
 */
package ru.sydatro.event;

import java.util.EventListener;

public interface IListener extends EventListener {

  public void acceptEvent(UEvent evt);

}
