/*
 * Base Swing window for the sample listeners. It shows text lines in a scrollable area with a
 * button that clears it, and it resolves the remote event center by an RMI lookup of the stored
 * address. On closing, the subclass's closeAction runs before the frame is disposed.
 */
package ru.sydatro.event.sample;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.Naming;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.event.IRemoteCenter;

public abstract class ListenerFrame extends JFrame {

  protected String address;

  JTextArea out = new JTextArea();

  public ListenerFrame(String address, String frameName) {
    super(frameName);
    this.address = address;

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(out), BorderLayout.CENTER);
    JButton clearButton = new JButton("очистить");
    getContentPane().add(clearButton, BorderLayout.SOUTH);
    clearButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt) {
        ListenerFrame.this.out.setText("");
      }
    });
    setSize(500, 500);
    setLocation(400, 200);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter(){
      @Override
      public void windowClosing(WindowEvent e) {
        closeAction();
      }
    });
  }

  protected abstract void closeAction();

  protected void println(Object o){
    // String.valueOf turns a null argument into the text "null" instead of failing.
    out.append(String.valueOf(o)+'\n');
  }

  /**
   * The address is looked up again on every call, so each connect or disconnect goes through the
   * registry. Any lookup, cast or remote failure is rethrown wrapped in UnexpectedNestedException.
   */
  protected IRemoteCenter getRemoteLog(){
    try{
      IRemoteProcess rp = (IRemoteProcess) Naming.lookup(address);
      return rp.getProcessLog();
    }
    catch(Exception ex){
      throw new UnexpectedNestedException(this, "getRemoteLog()", ex);
    }
  }

}
