/*
 * Exposes a Center over RMI: remote listeners are wrapped as local IListeners and registered with
 * the center, and events sent in remotely are broadcast by it. A map from each remote listener to
 * its wrapper lets removeListener find the exact object the center holds.
 */
package ru.sydatro.event;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

public class RemoteCenterAdapter extends UnicastRemoteObject implements IRemoteCenter {

  public final Center wrapped;

  private final HashMap remoteListeners = new HashMap(3);

  public RemoteCenterAdapter(Center _wrapped) throws RemoteException {
    wrapped = _wrapped;
  }

  /**
   * With the remove policy, a failed remote delivery makes the center drop the listener.
   */
  protected IListener createWrapper4RemoteListener(IRemoteListener remoteListener) {
    return new ListenerWEAdapter(remoteListener, ListenerWEAdapter.ON_EXCEPTION_REMOVE_POLICY);
  }

  public void addListener(IRemoteListener l) throws RemoteException {
    addListener(createWrapper4RemoteListener(l), l);
  }

  public void addListener(IListener wrapper, IRemoteListener l) throws RemoteException {
    // A remote listener already registered is ignored.
    if (! remoteListeners.containsKey(l)) {
      remoteListeners.put(l, wrapper);
      wrapped.addListener(wrapper);
    }
  }

  public void removeListener(IRemoteListener l) throws RemoteException {
    IListener adapter = (IListener) remoteListeners.remove(l);
    if (adapter != null) {
      wrapped.removeListener(adapter);
    }
  }

  public void tryAcceptEvent(UEvent evt) throws RemoteException {
    wrapped.acceptEvent(evt);
  }

}
