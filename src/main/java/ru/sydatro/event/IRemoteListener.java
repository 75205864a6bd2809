/*
 * Narrows the thrown type to RemoteException, so the listener is RMI-callable and
 * ListenerWEAdapter can still wrap it.
 */
package ru.sydatro.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRemoteListener extends IListenerWithException, Remote {

  public void tryAcceptEvent(UEvent evt) throws RemoteException;

}
