/*
 * RMI server object that gives every client the same adapter around the root event center. The
 * adapter is created on the first request and kept in a static field shared by all instances. When
 * the RMI runtime reports that no remote references remain, the object only prints a line.
 */
package ru.sydatro.event.sample;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import ru.sydatro.event.Center;
import ru.sydatro.event.IRemoteCenter;
import ru.sydatro.event.RemoteCenterAdapter;

public class RemoteProcessImpl extends UnicastRemoteObject implements IRemoteProcess, Unreferenced{

  private static RemoteCenterAdapter rla;

  public RemoteProcessImpl() throws RemoteException{
  }

  public IRemoteCenter getProcessLog() throws RemoteException{
    if(rla==null)
      rla = new RemoteCenterAdapter(Center.rootCenter);
    return rla;
  }

  public void unreferenced(){
    System.out.println("unreferenced!!!!!!!!!!!!!!");
  }
}
