/*
 * Queue contract; ListenerAsyncAdapter treats a null from dequeue as empty.
 */
package ru.sydatro.event;

import java.io.Serializable;

public interface IEventQueue extends Serializable {

  public int getQueueSize();

  public void enqueue(UEvent evt);

  public UEvent dequeue();

}
