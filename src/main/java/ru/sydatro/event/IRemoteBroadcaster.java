/*
 * RMI registration contract; the two-argument addListener lets the caller supply the local
 * IListener that stands in for the remote one inside the center.
 */
package ru.sydatro.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRemoteBroadcaster extends Remote {

  public void addListener(IListener wrapper, IRemoteListener l) throws RemoteException;
  public void addListener(IRemoteListener l) throws RemoteException;
  public void removeListener(IRemoteListener l) throws RemoteException;

}
