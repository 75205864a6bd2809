/*
 * Demo entry point that reads a serialized SourceTableModel from the classpath and shows it in a
 * TestPanel inside a frame; any Throwable during setup is printed and exits with status 1.
 */
package ru.sydatro.gui.swing.table.samples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class MainDemo {

  private static void showJDBCTable() {
    SourceTableModel t = SourceTableModel.load("ru/sydatro/gui/swing/table/samples/data/source_data.gif");
    TestPanel p = new TestPanel(t);
    JFrame f = new JFrame("SorTableModelAdapter DEMO");
    f.setContentPane(p);
    f.pack();
    f.show();
    // Closing disposes the frame, which fires windowClosed and ends the process.
    f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    f.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {System.exit(0);}
    });
  }


  public static void main(String [] args) {
    try {
      showJDBCTable();
    } catch (Throwable ex) {
      System.err.println("ЕГГОГ: " + ex);
      ex.printStackTrace();
      System.exit(1);
    }
  }
}
