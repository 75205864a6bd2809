/*
 * Decouples a listener from the broadcasting thread: acceptEvent only queues the event, and a
 * worker thread hands queued events to the wrapped listener in dequeue order. The adapter's own
 * monitor guards the queue, the stop flag and the wait/notify handshake between enqueue and
 * wait4Event. stop delivers what is left on the caller's thread and wakes the worker so it exits.
 */
package ru.sydatro.event;

import java.io.Serializable;

public class ListenerAsyncAdapter implements Runnable, IListener, IEventQueue, Serializable {

  public final IListener wrapped;

  private final IEventQueue queue;

  public ListenerAsyncAdapter(IListener _wrapped, IEventQueue _queue) {
    wrapped = _wrapped;
    queue = _queue;
  }

  public ListenerAsyncAdapter(IListener _wrapped) {
    this(_wrapped, EventQueueFactory.getNewQueue());
  }



  public int getQueueSize() {
    return queue.getQueueSize();
  }

  public synchronized void enqueue(UEvent evt) {
    // No thread exists until the first event arrives.
    if (broadcastThread == null) {
      broadcastThread = genearateBroadcastThread();
      broadcastThread.start();
    }
    queue.enqueue(evt);
    notify();
  }

  public synchronized UEvent dequeue() {
    return queue.dequeue();
  }

  private boolean stop = false;
  public synchronized void stop() {
    stop = true;
    UEvent evt = null;
    while((evt = dequeue()) != null) {
      wrapped.acceptEvent(evt);
    }
    notify();
  }

  public void acceptEvent(UEvent evt) {
    enqueue(evt);
  }

  /**
   * Returns null only once the queue is empty and stop is set, or when interrupted with an empty
   * queue; that null ends run, which then calls beforeExit.
   */
  private synchronized UEvent wait4Event() {
    UEvent evt = null;
    while((evt = dequeue()) == null) {
      if (stop)
        return null;
      try {
        wait();
      } catch (InterruptedException ex) {
        return dequeue();
      }
    }
    return evt;
  }

  protected Thread broadcastThread = null;

  public void run() {
    beforeBegin();
    UEvent curEvent;
    while((curEvent = wait4Event()) != null)
      wrapped.acceptEvent(curEvent);
    beforeExit();
  }

  protected Thread genearateBroadcastThread() {
    return new Thread(this);
  }

  protected void beforeBegin() {
    // do nothing by default
  }

  protected void beforeExit() {
    // do nothing by default
  }

}
