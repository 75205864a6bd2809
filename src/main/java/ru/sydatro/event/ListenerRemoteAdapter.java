/*
 * Exports a local listener over RMI: each remote tryAcceptEvent call goes straight to the wrapped
 * listener's acceptEvent.
 */
package ru.sydatro.event;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ListenerRemoteAdapter extends UnicastRemoteObject implements IRemoteListener {

  public final IListener wrapped;

  public ListenerRemoteAdapter(IListener _wrapped) throws RemoteException {
    wrapped = _wrapped;
  }

  public void tryAcceptEvent(UEvent evt) throws RemoteException {
    wrapped.acceptEvent(evt);
  }

}
