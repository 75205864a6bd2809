/*
 * RMI interface through which a client obtains the event center of a published process.
 */
package ru.sydatro.event.sample;

import java.rmi.Remote;
import java.rmi.RemoteException;

import ru.sydatro.event.IRemoteCenter;

public interface IRemoteProcess extends Remote {
  IRemoteCenter getProcessLog() throws RemoteException;
}
