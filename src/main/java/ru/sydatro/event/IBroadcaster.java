/*
 * Registration contract for event sources; Center implements it.
 */
package ru.sydatro.event;

public interface IBroadcaster {

  public void addListener(IListener l);

  public void removeListener(IListener l);

}
