/*
 * Listener window whose callback pauses for a chosen number of seconds after printing each event,
 * showing a slow listener either called directly or behind an asynchronous adapter. The mode
 * toggle takes effect at the next connect. Changing the delay field wakes a callback that is
 * waiting out the old delay. This window does not connect on creation, because the connect call
 * made in the parent constructor is ignored.
 */
package ru.sydatro.event.sample;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ru.sydatro.event.IListener;
import ru.sydatro.event.ListenerAsyncAdapter;
import ru.sydatro.event.ListenerRemoteAdapter;
import ru.sydatro.event.ListenerWEAdapter;
import ru.sydatro.event.UEvent;

public class SlowListener extends SimpleRemoteListener {

  protected boolean syncMode = true;
  protected JButton asyncButton = new JButton("synchronized");
  protected JTextField delayField = new JTextField(3);
  /**
   * Boxed so it can serve as the monitor a waiting callback sleeps on; each change installs a new
   * Integer object, so a distinct monitor.
   */
  protected Integer delay = new Integer(0);

  protected boolean completed = false;

  protected SlowListener(String address){
    super(address, "SlowListener", 2, 2);
    JPanel slowPanel = new JPanel(new BorderLayout());
    bPanel.add(slowPanel);
    slowPanel.add(asyncButton, BorderLayout.NORTH);
    slowPanel.add(new JLabel("задержка:", SwingConstants.RIGHT), BorderLayout.WEST);
    slowPanel.add(delayField, BorderLayout.CENTER);
    delayField.setText(delay.toString());
    delayField.addFocusListener(new FocusListener(){
      public void focusGained(FocusEvent e) {
      }
      public void focusLost(FocusEvent e) {
        delayMayBeChanged();
      }
    });
    delayField.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt) {
        delayMayBeChanged();
      }
    });
    asyncButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt) {
        // Affects only the next connect, since setLocalListener reads syncMode when it builds the
        // adapters.
        asyncButton.setText((syncMode=!syncMode)? "synchronized": "asynchronized");
      }
    });
    completed = true;
  }

  @Override
  protected void cdAct(){
    // перед завершением конструктора super() cdAct() вызовется из его тела, поэтому блокировать
    if(completed)
      super.cdAct();
  }

  protected void delayMayBeChanged(){
    try{
      Integer newDelay = new Integer(delayField.getText());
      // equals compares values, so entering the same number again wakes nobody.
      if(!newDelay.equals(delay)){
        Integer oldDelay = delay;
        delay  = newDelay;
        // Notifying the old object ends a pause under the old delay early; for example, lowering
        // 30 to 0 lets the current callback return at once.
        synchronized(oldDelay){
          oldDelay.notify();
        }
      }
    }
    catch(NumberFormatException ex){
      // Any text that does not parse, including an empty field, puts the current delay back into
      // the field.
      delayField.setText(delay.toString());
    }
  }

  protected void waitDelay(){
    // Captured once, so the wait uses the same object that delayMayBeChanged will notify.
    Integer waited = delay;
    int d = waited;
    // Zero or negative values skip the wait, and a positive d waits up to d*1000 ms; for example,
    // 5 waits up to 5000 ms.
    if(d > 0){
      try{
        synchronized(waited){
          waited.wait(d*1000);
        }
      }
      catch(InterruptedException ex){
      }
    }
  }

  @Override
  protected void setLocalListener() throws RemoteException{
    localAdapter = new ListenerRemoteAdapter (new IListener(){
      public void acceptEvent(UEvent evt) {
        SlowListener.this.println(evt.toString());
        waitDelay();
      }
    });

    // In synchronized mode the adapter is registered alone, so the callback returns only after the
    // delay; otherwise an asynchronous adapter wraps it.
    wrapper = syncMode? null: new ListenerAsyncAdapter(new ListenerWEAdapter(localAdapter));
  }
}
