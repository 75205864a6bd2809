package ru.sydatro.event;

import java.util.LinkedList;

/**
 * <p>Title: EventServer</p>
 * <p>Description: Очередь событий с быстрой выборкой первого элемента,
 * работающая на базе java.util.LinkedList,
 * поддерживающая синхронизированный доступ в очередь</p>
 */

public class SimpleEventQueue implements IEventQueue {

  public SimpleEventQueue() {
  }

  private LinkedList list = new LinkedList();

  public synchronized UEvent dequeue() {
    if (getQueueSize() > 0) {
      return (UEvent) list.removeFirst();
    } else {
      return null;
    }
  }

  public synchronized void enqueue(UEvent evt) {
    list.add(evt);
  }

  public synchronized int getQueueSize() {
    return list.size();
  }

}
