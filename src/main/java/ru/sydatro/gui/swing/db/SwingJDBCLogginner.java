/*
 * Shows a modal Swing dialog that lets the user confirm or edit the user name, password and
 * connection string, then hands the entered values to the inherited setKnown. Values supplied
 * before the dialog is shown prefill its fields; once the user has been asked, later setKnown
 * calls are ignored. A focus listener moves past fields that already hold text. When focus reaches
 * the continue button with every field filled, a background thread counts down on the button label
 * and presses the button itself after about 20 seconds.
 */
package ru.sydatro.gui.swing.db;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ru.sydatro.db.JDBCLogginner;
import ru.sydatro.gui.Utils;
import ru.sydatro.util.FileMng;

public class SwingJDBCLogginner extends JDBCLogginner.None {
    /**
     * Component whose frame owns the dialog and over which the dialog is centered; being static,
     * it is shared by every instance.
     */
    public static Component rootWindow = null;
    /**
     * Once true, ask shows no more dialogs and setKnown drops values passed from outside.
     */
    private boolean asked = false;

    /**
     * Let if known.
     *
     */
    public void setKnown(String userName, String userPassword, String connectString) {
        // Values typed by the user must not be overwritten after the dialog has run.
        if (!asked) {
            super.setKnown(userName, userPassword, connectString);
        }
    }
    /**
     * Ask for a connection parameters via a simple dialog.
     *
     */
    public synchronized void ask() {
        // The method is synchronized so two threads cannot open two dialogs at once. The flag is
        // set only after doAsk returns, and the modal dialog blocks until it is disposed, so the
        // entered values are already stored by then.
        if (!asked) {
            doAsk();
            asked = true;
        }
    }
    /**
     * Really ask.
     *
     */
    private void doAsk() {
        // The constructor builds the dialog, shows it modally and stores the entered values, so no
        // reference to it needs to be kept.
        new LoginDialog();
    }
    /**
     * Moves the focus forward when the user fills a field.
     *
     */
    private static class MyFocusListener implements FocusListener {
        /**
         * Because JPasswordField extends JTextField, the password field is included too. If every
         * field is prefilled, focus passes from the user field through the password and connection
         * fields to the continue button, which starts the countdown.
         */
        public void focusGained(FocusEvent evt) {
            if (evt.getSource() instanceof JTextField) {
                JTextField f = (JTextField)evt.getSource();
                if (f != null) {
                    String t = f.getText();
                    if (t != null && t.length() > 0) {
                        FocusManager.getCurrentManager().focusNextComponent(f);
                        // Only this field drops the shared listener, so returning to it later no
                        // longer pushes focus away.
                        f.removeFocusListener(this);
                    }
                }
            }
        }

        public void focusLost(FocusEvent evt) {}
    }
    /**
     * The modal log-in dialog.
     *
     */
    private class LoginDialog extends JDialog {
        private final JTextField userF;
        private final JPasswordField passF;
        private final JTextField connF;
        private final JButton okB;


        private LoginDialog() {
            super(JOptionPane.getFrameForComponent(rootWindow), "Введите параметры соединения.", true);

            // The window's close control does nothing, which leaves the continue and exit buttons
            // as the only ways out of the dialog.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

            JPanel labelsPanel = new JPanel(new GridLayout(3, 1, 5, 5));
            JPanel fieldsPanel = new JPanel(new GridLayout(3, 1, 5, 5));

            MyFocusListener fl = new MyFocusListener();

            Action finish =
                    new AbstractAction("продолжить") {
                        public void actionPerformed(ActionEvent evt) {
                            // Disposing ends the blocking show() call in the constructor, which
                            // then stores the field values.
                            dispose();
                            System.gc();
                        }
                    };


            Insets mar = new Insets(0, 4, 0, 4);

            JLabel userL = new JLabel("имя:", JLabel.RIGHT);
            labelsPanel.add(userL);


            // Each field starts with the value the base class currently holds.
            userF = new JTextField(userName);
            userF.setMargin(mar);
            userF.addFocusListener(fl);

            fieldsPanel.add(userF);

            JLabel passL = new JLabel("пароль:", JLabel.RIGHT);
            labelsPanel.add(passL);


            passF = new JPasswordField(userPassword);
            passF.setMargin(mar);
            passF.addFocusListener(fl);

            fieldsPanel.add(passF);




            JLabel connL = new JLabel("соединение:", JLabel.RIGHT);
            labelsPanel.add(connL);


            connF = new JTextField(connectString);
            connF.setMargin(mar);
            connF.addFocusListener(fl);


            fieldsPanel.add(connF);

            JPanel logPanel = new JPanel(new BorderLayout());
            logPanel.add(labelsPanel, BorderLayout.WEST);
            logPanel.add(fieldsPanel, BorderLayout.CENTER);




            JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 8, 8));

            okB = new JButton(finish);
            // Pressing Enter anywhere in the dialog triggers the continue action.
            getRootPane().setDefaultButton(okB);

            okB.addFocusListener(new FocusListener() {
                private AutoCont ac = null;

                public void focusGained(FocusEvent evt) {
                    // At most one countdown thread exists per visit to the button. If a field is
                    // still empty when focus arrives, the thread is created but never started, so
                    // no countdown happens until focus leaves and comes back.
                    if (ac == null) {
                        ac = new AutoCont();
                        if (isFilled()) {
                            ac.start();
                        }
                    }
                }

                public void focusLost(FocusEvent evt) {
                    if (ac != null) {
                        // Interrupting stops the countdown, and the thread puts the original label
                        // back. Interrupting a thread that was never started does nothing.
                        ac.interrupt();
                        ac = null;
                    }
                }
            }
            );

            buttonsPanel.add(okB);

            JButton exitB =
                 new JButton(
                    new AbstractAction("выход") {
                        public void actionPerformed(ActionEvent evt) {
                            // Ends the whole JVM with status 99 without storing any connection
                            // values.
                            System.exit(99);
                        }
                    }
                );

            buttonsPanel.add(exitB);

            JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(logPanel, BorderLayout.CENTER);
            mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

            JLabel loginL = new JLabel(FileMng.getImageFromClassPath("ru/sydatro/gui/swing/db/login.gif"));

            mainPanel.add(loginL, BorderLayout.EAST);

            setContentPane(mainPanel);

            pack();

            Utils.centerWindowOverParentComponent(rootWindow, this);

            // The dialog is modal (the third super argument is true), so this call returns only
            // after the continue action disposes it.
            show();


            // Calls the base implementation directly, skipping this class's asked check. The
            // password's char array becomes a String here.
            SwingJDBCLogginner.super.setKnown(userF.getText(), new String(passF.getPassword()), connF.getText());
        }

        private boolean isFilled(JTextField f) {
            String s = f.getText();
            // A null value, or text of only whitespace, counts as unfilled.
            return (s != null) ? !s.trim().equals("") : false;
        }

        private synchronized boolean isFilled() {
            return
                isFilled(userF) && isFilled(passF) && isFilled(connF);
        }



        /**
         * Waits a little time for endless filling.
         *
         */
        private class AutoCont extends Thread {
            private final String origText;
            private int counter;

            private AutoCont() {
                super("auto_continuer_4_loginner");
                counter = 20;
                origText = okB.getText();
                setPriority(MIN_PRIORITY);
                // The thread is a daemon so it cannot keep the JVM alive, and it runs at minimum
                // priority because it only updates a label.
                setDaemon(true);
            }


            private void setBText(final String t) {
                // The label is changed on the event dispatch thread, because run executes on this
                // background thread.
                SwingUtilities.invokeLater
                    (
                        new Runnable() {
                            public void run() {
                                okB.setText(t);
                            }
                        }
                    );
            }


            public void run() {
                // For example, the label reads "продолжить 20", then after one second the counter
                // becomes 19. After the twentieth sleep the counter hits 0, the click is posted
                // and the loop ends.
                while (!isInterrupted() && counter > 0) {
                    setBText(origText + ' ' + counter);
                    try {
                        Thread.sleep(1000L);
                        if (--counter == 0 && isFilled()) {
                            SwingUtilities.invokeLater
                                (
                                    new Runnable() {
                                        public void run() {
                                            // Presses the button visibly for 500 ms and fires the
                                            // finish action.
                                            okB.doClick(500);
                                        }
                                    }
                                );
                        }
                    } catch (InterruptedException iex) {
                        // The InterruptedException clears the interrupted flag, so the loop
                        // condition would not stop it; breaking out is required.
                        break;
                    }
                }
                // Runs on both the completed and the interrupted path, so the button never keeps a
                // stale count.
                setBText(origText);
            }
        }
    }
}
