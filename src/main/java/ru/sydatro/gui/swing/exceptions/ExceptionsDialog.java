/*
 * Shows throwables that are reported through the standard output and error streams in a non-modal
 * dialog, with one left-hand tab for each distinct throwable. Building the dialog wraps System.out
 * and System.err in interceptors that share one listener. That listener moves each report onto the
 * event thread and into showThrowable. A map from throwable to panel is shared by showThrowable
 * and register. A throwable already in the map, or reached through an UnexpectedNestedException
 * chain, opens no second tab. At most 21 tabs are kept, the oldest going first, and every report
 * beeps three times and opens the dialog if it is hidden.
 */
package ru.sydatro.gui.swing.exceptions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.StatementSQLException;
import ru.sydatro.event.interceptors.PrintStreamThrowableInterceptor;
import ru.sydatro.event.interceptors.ThrowableListener;
import ru.sydatro.gui.Utils;

public class ExceptionsDialog extends JDialog {

    /**
     * Tab titles give the day of month and a 12-hour time without an AM/PM marker, e.g. "07
     * 03:15:42", so 3 AM and 3 PM look the same.
     */
    private static final DateFormat EX_TIME_FORMAT = new SimpleDateFormat("dd hh:mm:ss");
    /**
     * When the tab count reaches this cap, the first tab is removed before the new one is added,
     * so the count never exceeds 21.
     */
    private static final int MAX_TABS = 21;
    protected final JButton exitButton;
    protected final JTabbedPane mainTabPane;
    protected PrintStreamThrowableInterceptor oi;
    protected PrintStreamThrowableInterceptor ei;
    /**
     * Keys are the reported throwable and every nested throwable that register finds beneath it,
     * so several keys can map to one panel.
     */
    private final Map exceptionsPanels;

    /**
     * A null exitButton leaves the south edge empty. HIDE_ON_CLOSE keeps the dialog and its tabs
     * alive for later reports.
     */
    public ExceptionsDialog(JFrame mainFrame, String title, JButton exitButton) {
        super(mainFrame, title, false);
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        mainTabPane = new JTabbedPane(JTabbedPane.LEFT);
        mainPanel.add(mainTabPane, BorderLayout.CENTER);

        this.exitButton = exitButton;
        if (exitButton != null) {
            mainPanel.add(exitButton, BorderLayout.SOUTH);
        }

        exceptionsPanels = new HashMap();
        // Each new instance wraps whatever System.out and System.err are at that moment, which may
        // already be interceptors from an earlier instance.
        attach();
    }

    /**
     * Replaces the process-wide output and error streams, so output printed by any code in the JVM
     * reaches the listener below.
     */
    private final void attach() {

        final ThrowableListener tl = new ThrowableListener() {
            public Object notifyThrowableIntercepted(final Throwable tr) {
                // Any thread may print, while the dialog is changed on the event thread alone.
                if (SwingUtilities.isEventDispatchThread()) {
                    showThrowable(tr);
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showThrowable(tr);
                        }
                    });
                }
                return tr;
            }
        };
        final PrintStreamThrowableInterceptor oi = new PrintStreamThrowableInterceptor(System.out, tl);
        System.setOut(oi);

        final PrintStreamThrowableInterceptor ei = new PrintStreamThrowableInterceptor(System.err, tl);
        System.setErr(ei);
    }

    /**
     * Runs on the event thread only. The lookup uses the throwable as it was reported, while the
     * panel shows the throwable returned by UnexpectedNestedException.unnest.
     */
    private void showThrowable(Throwable tr) {
        JPanel exceptionPanel = (JPanel) exceptionsPanels.get(tr);
        if (exceptionPanel == null) {
            exceptionPanel = new JPanel(new BorderLayout());
            exceptionPanel.add(createExceptionVisComponent(UnexpectedNestedException.unnest(tr)),
                    BorderLayout.CENTER);
            register(tr, exceptionPanel);

            if (mainTabPane.getTabCount() == MAX_TABS) {
                // The throwables of the evicted tab are forgotten, so a later report shows again.
                exceptionsPanels.values().removeAll(Collections.singleton(mainTabPane.getComponentAt(0)));
                mainTabPane.remove(0);
            }

            // The new tab is appended last and selected, so the newest report is the one shown.
            mainTabPane.addTab(EX_TIME_FORMAT.format(new Date()), exceptionPanel);
            mainTabPane.setSelectedIndex(mainTabPane.getTabCount() - 1);
        }

        // Sizing and centering happen only when the dialog is hidden, so an open dialog keeps its
        // position. The size is 80% of the owner's, or 640x480 for an owner that has no size.
        if (!isVisible()) {
            final Dimension ownerSize = getOwner().getSize();
            // For example, an owner of 1000x700 gives 800x560. The cast truncates, so a width of
            // 1001 also gives 800.
            if (ownerSize.getWidth() > 0 && ownerSize.getHeight() > 0)
                setSize((int)(ownerSize.getWidth() * 0.8), (int)(ownerSize.getHeight() * 0.8));
            else
                setSize(640, 480);

            Utils.centerWindowOverParentComponent(getOwner(), this);
            setVisible(true);
        }

        // These beeps sound on every call, including a repeated throwable that added no tab.
        Toolkit.getDefaultToolkit().beep();
        Toolkit.getDefaultToolkit().beep();
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Follows the getNested chain of UnexpectedNestedException, mapping each link to the same
     * panel. It stops at a null nested value or at the first throwable of another type.
     */
    private void register(Throwable tr, JPanel p) {
        exceptionsPanels.put(tr, p);
        if (tr instanceof UnexpectedNestedException) {
            final UnexpectedNestedException e = (UnexpectedNestedException) tr;
            final Throwable t = e.getNested();
            if (t != null) {
                register(t, p);
            }
         }
    }

    /**
     * StatementSQLException is tested first because it is itself a SQLException; tested second, it
     * would get only the plain SQL panel. Subclasses may override this to add other types.
     */
    protected JComponent createExceptionVisComponent(Throwable tr) {
        if (tr instanceof StatementSQLException) {
            return new StatementSQLExceptionPanel((StatementSQLException) tr);
        } else if (tr instanceof SQLException) {
            return new SQLExceptionPanel((SQLException) tr);
        } else {
            return new ThrowablePanel(tr);
        }
    }


    private JScrollPane createSTArea(String text) {
        return new JScrollPane(new JTextArea(text));
    }

}
