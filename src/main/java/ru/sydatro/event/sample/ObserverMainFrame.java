/*
 * Launcher window with an address field and three buttons. Each button opens a new listener window
 * of its kind for whatever address the field holds at the moment of the click. Closing this window
 * ends the whole JVM, and any listener windows it opened go with it.
 */
package ru.sydatro.event.sample;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * run SimpleRemoteListener, FilteredRemoteListener, SlowListener instances
 */
public class ObserverMainFrame extends JFrame {

  private JTextField addressField = new JTextField("rmi://rmihost.example/RemoteProcess");

  private void build(){
    JPanel addrPanel = new JPanel(new GridLayout(1, 2));
    addrPanel.add(new JLabel("address:"));
    addrPanel.add(addressField);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(addrPanel, BorderLayout.NORTH);
    JPanel bp = new JPanel();
    bp.setLayout(new FlowLayout());
    getContentPane().add(bp, BorderLayout.CENTER);
    JButton createButton = new JButton("SimpleRemoteListener");
    createButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt) {
        // The constructor tries to connect immediately, so a bad address shows up as an error line
        // in the new window.
        new SimpleRemoteListener(addressField.getText()).setVisible(true);
      }
    });
    bp.add(createButton);
    createButton = new JButton("FilteredRemoteListener");
    createButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt) {
        // Connects at once like the simple window, but only every third event is displayed.
        new FilteredRemoteListener(addressField.getText()).setVisible(true);
      }
    });
    bp.add(createButton);
    createButton = new JButton("SlowListener");
    createButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt) {
        // Unlike the other two, this window does not connect on creation; its connect button must
        // be pressed first.
        new SlowListener(addressField.getText()).setVisible(true);
      }
    });
    bp.add(createButton);

    addWindowListener(new WindowAdapter(){
      @Override
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    setSize(500, 150);
  }

  public ObserverMainFrame(){
    // build runs before setVisible, so the window first appears with its components and size
    // already set.
    build();
    setVisible(true);
  }
}
