/*
 * Fans events out to registered listeners and can be chained, because a center is itself a
 * listener whose acceptEvent rebroadcasts. Listeners sit in a Swing EventListenerList under the
 * IListener key. Add and remove are synchronized, and each one notifies the affected listener with
 * a system event. A listener can drop itself by throwing a ListenerException whose message is
 * REMOVE_ME. An RMI adapter is built lazily on request.
 */
package ru.sydatro.event;

import java.rmi.RemoteException;

import javax.swing.event.EventListenerList;

public class Center implements IListener, IBroadcaster {

  public static final Center rootCenter = new Center("root EventsCenter");

  public final String name;

  public Center(String _name) {
    name = _name;
  }

  /**
   * Registers l, then sends the added notice to l alone, not to the other listeners.
   */
  public synchronized void addListener(IListener l) {
    list.add(IListener.class, l);
    l.acceptEvent(new SysUEventAdded(this));
  }

  public synchronized void removeListener(IListener l) {
    list.remove(IListener.class, l);
    l.acceptEvent(new SysUEventRemoved(this));
  }

  /**
   * Only a ListenerException whose message equals REMOVE_ME unregisters the consumer; other
   * ListenerExceptions are swallowed, so fireEvent goes on to the next listener.
   */
  private void sendEvent(UEvent evt, IListener consumer) {
    try {
      consumer.acceptEvent(evt);
    } catch(ListenerException ex) {
      if (ex.getMessage().equals(ListenerException.REMOVE_ME))
      {
        try
        {
          synchronized(list) {
            list.remove(IListener.class, consumer);
          }
        }
        catch(Exception ex1) {
          System.out.println("Exeption while removing!!!:\n" + ex);
        }
      }
    }
  }

  protected final void fireEvent(UEvent evt) {
    // EventListenerList replaces its array on every add or remove, so this snapshot stays intact
    // even when sendEvent removes a listener during the loop.
    Object[] listeners = list.getListenerList();
    // Pairs are read from the end, so later listeners go first: after adding A then B the array is
    // [IListener.class, A, IListener.class, B], i starts at 2 (B), then 0 (A).
    for(int i = listeners.length -2; i >= 0 ;i -= 2)
    {
      if (listeners[i] == IListener.class)
      {
        sendEvent(evt, (IListener) listeners[i+1]);
      }
    }
  }

  // при получении события вызываем по цепочке всем, кто заинтересован
  public void acceptEvent(UEvent evt) {
    fireEvent(evt);
  }

  public int getListenerCount() {
    return list.getListenerCount(IListener.class);
  }

  private final EventListenerList list = new EventListenerList();

  public EventListenerList getList() {
    return list;
  }



  private IRemoteCenter remoteWrapper;
  /**
   * Subclasses may override this; getRemoteWrapper calls it once and then returns the same
   * adapter.
   */
  protected IRemoteCenter createRemoteWrapper() throws RemoteException {
    return new RemoteCenterAdapter(this);
  }
  public final IRemoteCenter getRemoteWrapper() throws RemoteException {
    if (remoteWrapper == null)
      remoteWrapper = createRemoteWrapper();
    return remoteWrapper;
  }

}
