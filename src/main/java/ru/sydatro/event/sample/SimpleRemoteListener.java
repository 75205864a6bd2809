/*
 * Listener window whose toggle button connects to or disconnects from the remote event center,
 * while a second button posts a numbered user event. Connecting builds a remote adapter whose
 * callback appends each event's text here. The adapter is then registered alone or behind the
 * wrapper a subclass sets in setLocalListener. The constructor connects at once, and closing the
 * window disconnects it if still connected.
 */
package ru.sydatro.event.sample;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.Naming;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JPanel;

import ru.sydatro.event.IListener;
import ru.sydatro.event.IRemoteCenter;
import ru.sydatro.event.IRemoteListener;
import ru.sydatro.event.ListenerRemoteAdapter;
import ru.sydatro.event.UEvent;
import ru.sydatro.event.UserUEvent;

public class SimpleRemoteListener extends ListenerFrame {

  JButton cdButton = new JButton("соединиться");
  JButton evtButton = new JButton("сообщение");

  protected JPanel bPanel = new JPanel();
  /**
   * Null means disconnected, and cdAct uses this field to choose between connecting and
   * disconnecting.
   */
  protected IRemoteListener localAdapter;
  /**
   * Listener registered with the center in front of the adapter; null registers the adapter
   * directly.
   */
  protected IListener wrapper;

  public SimpleRemoteListener(String address){
    this(address, "SimpleRemoteListener", 1, 2);
  }

  protected SimpleRemoteListener(String address, String title){
    this(address, title, 1, 2);
  }

  /**
   * layRows and layCols size the button grid, so subclasses can add further controls to bPanel.
   */
  protected SimpleRemoteListener(String address, String title, int layRows, int layCols){
    super(address, title);
    bPanel.setLayout(new GridLayout(layRows, layCols));
    bPanel.add(cdButton);
    bPanel.add(evtButton);
    getContentPane().add(bPanel, BorderLayout.NORTH);
    evtButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt) {
        sendEvt();
      }
    });
    cdButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cdAct();
      }
    });
    // Runs last so that the buttons and handlers exist; a subclass override of cdAct runs here
    // before that subclass's own fields are initialised.
    cdAct();
  }

  protected void setLocalListener() throws RemoteException{
    localAdapter = new ListenerRemoteAdapter (new IListener(){
      public void acceptEvent(UEvent evt) {
        SimpleRemoteListener.this.println(evt.toString());
      }
    });
    wrapper = null;
  }

  protected void cdAct(){
    // Recorded before the try so the catch knows whether a connect or a disconnect failed.
    boolean connecting = localAdapter == null;
    try{
      if(localAdapter == null){
        cdButton.setText("соединяюсь...");
        setLocalListener();
        IRemoteCenter rlog = getRemoteLog();
        if(wrapper != null)
          rlog.addListener(wrapper, localAdapter);
        else
          rlog.addListener(localAdapter);
        cdButton.setText("отсоединиться");
      }
      else{
        cdButton.setText("отсоединяюсь...");
        // The adapter itself is passed for removal, even when it was registered with a wrapper.
        getRemoteLog().removeListener(localAdapter);
        localAdapter = null;
        wrapper = null;
        cdButton.setText("соединиться");
      }
    }
    catch(Exception ex){
      println("An exception occured while cdAct():"+ex);
      // A failed connect returns to the disconnected state; a failed disconnect keeps the adapter,
      // so the next press tries to disconnect again.
      if(connecting){
        localAdapter = null;
        wrapper = null;
        cdButton.setText("соединиться");
      }
    }
  }

  @Override
  protected void closeAction(){
    // Only disconnects, because calling cdAct while disconnected would start a new connection as
    // the window closes.
    if(localAdapter != null)
      cdAct();
  }

  /**
   * Static, so numbers run on across every window of this class and its subclasses in the JVM.
   */
  private static int evtNum = 0;

  private void sendEvt(){
    try{
      // Looks up the center directly instead of calling getRemoteLog, so failures are printed in
      // the window rather than thrown.
      IRemoteProcess rp = (IRemoteProcess) Naming.lookup(address);
      IRemoteCenter rl = rp.getProcessLog();
      rl.tryAcceptEvent(new UserUEvent(this, "remote event "+(++evtNum)));
    }
    catch(Exception ex){
      println("An exception occured while sendEvt():" + ex);
    }
  }
}
