/*
 * Runs Swing desktop helpers on a real screen. A single JFrame is shown once for the class and
 * shared by both tests; the whole class is skipped without a display. The first test fills a
 * JDesktopPane with three internal frames, checks tiling and cascading, then saves the layout with
 * DesktopUtils.saveDesktopFrames and rebuilds it with restoreDesktopFrames. The second test checks
 * that throwables printed to System.err appear in an ExceptionsDialog, and that Utils centers a
 * child window over its parent.
 */
package ru.sydatro.gui.swing.desk;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.sydatro.gui.Utils;
import ru.sydatro.gui.swing.exceptions.ExceptionsDialog;

/**
 * Jobs that need windows on a screen; they run where DISPLAY names one (.ci/run starts Xvfb).
 */
public class WindowsTest {

    /**
     * Created on the event thread before any test and disposed after all of them.
     */
    static JFrame frame;

    @BeforeClass
    public static void showFrame() throws Exception {
        // Assume marks the tests as skipped, not failed, when no display is named.
        Assume.assumeTrue(System.getenv("DISPLAY") != null);
        // Must be set before the first window is created, which is why it precedes the
        // invokeAndWait.
        System.setProperty("java.awt.headless", "false");
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("test");
            frame.setBounds(100, 50, 600, 400);
            frame.setVisible(true);
        });
    }

    @AfterClass
    public static void disposeFrame() {
        if (frame != null) frame.dispose();
    }

    /**
     * The four true flags make the frame resizable, closable, maximizable and iconifiable. It is
     * made visible before it is added, so the "visible" tile and cascade calls include it.
     */
    static JInternalFrame internal(JDesktopPane desk, String title) {
        JInternalFrame f = new JInternalFrame(title, true, true, true, true);
        f.setSize(100, 80);
        f.setVisible(true);
        desk.add(f);
        return f;
    }

    @Test
    public void tileCascadeAndRestoredLayout() throws Exception {
        final JDesktopPane desk = new JDesktopPane();
        final JInternalFrame[] fs = new JInternalFrame[3];
        SwingUtilities.invokeAndWait(() -> {
            // The desk is installed and validated first so that it has real bounds when the frames
            // are tiled.
            frame.setContentPane(desk);
            frame.validate();
            for (int i = 0; i < fs.length; i++)
                fs[i] = internal(desk, "f" + i);
        });
        SwingUtilities.invokeAndWait(() -> {
            Rectangle d = desk.getBounds();
            DesktopUtils.tileVisibleInternalFrames(desk);
            // one column of three frames
            assertEquals(new Rectangle(0, d.height / 3, d.width, d.height / 3), fs[1].getBounds());
            DesktopUtils.cascadeVisibleInternalFrames(desk);
            // The x offsets are sorted because the assertions check only the step pattern 0, s,
            // 2s, whichever frame lands where.
            int[] xs = { fs[0].getX(), fs[1].getX(), fs[2].getX() };
            java.util.Arrays.sort(xs);
            assertEquals(0, xs[0]);
            assertTrue(xs[1] > 0);
            assertEquals(2 * xs[1], xs[2]);
            try {
                fs[2].setIcon(true);
                // With fs[2] iconified, the explicit array decides the order; the assertion below
                // expects fs[0], second in the array, at the second cascade step.
                DesktopUtils.cascadeVisibleInternalFrames(desk, new JInternalFrame[] { fs[2], fs[0] });
                fs[2].setIcon(false);
            } catch (java.beans.PropertyVetoException ex) {
                throw new AssertionError(ex);
            }
            assertEquals(xs[1], fs[0].getX());
            // Known bounds that the restored layout must reproduce.
            fs[1].setBounds(30, 40, 150, 120);
        });
        SwingUtilities.invokeAndWait(() -> {
            // The selection ends on fs[1], so fs[1] is the frame saved as selected.
            try {
                fs[1].setSelected(true);
                fs[0].setSelected(true);
                fs[1].setSelected(true);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        // One-element array because the lambda cannot assign a local variable.
        final Map saved[] = new Map[1];
        SwingUtilities.invokeAndWait(() -> {
            // Each frame's content state is just its title, which the restorer below uses to
            // recreate the frame.
            saved[0] = DesktopUtils.saveDesktopFrames(desk, new UsualJIFrameStateServer() {
                public Object getFrameContentState(JInternalFrame f) { return f.getTitle(); }
            });
            // Empties the desk so that the restore rebuilds it from the saved map alone.
            desk.removeAll();
        });
        final List<JInternalFrame> restored = new ArrayList<JInternalFrame>();
        // The restorer only creates and records the frames; bounds and selection come from the
        // saved map, as the last block checks.
        SwingUtilities.invokeAndWait(() -> DesktopUtils.restoreDesktopFrames(saved[0], desk, new UsualJIFrameStateRestorer() {
            protected JInternalFrame createJInternalFrame(Object state) {
                JInternalFrame f = new JInternalFrame((String) state);
                f.setVisible(true);
                restored.add(f);
                return f;
            }
        }));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(3, restored.size());
            JInternalFrame sel = desk.getSelectedFrame();
            assertNotNull(sel);
            assertEquals("f1", sel.getTitle());
            assertTrue(sel.isSelected());
            assertEquals(new Rectangle(30, 40, 150, 120), sel.getBounds());
        });
    }

    @Test
    public void throwablePrintedReachesExceptionsDialogAndWindowsCenter() throws Exception {
        final List<Throwable> shown = new ArrayList<Throwable>();
        PrintStream out = System.out, err = System.err;
        ExceptionsDialog d;
        try {
            // The anonymous subclass records every throwable that the dialog is asked to display.
            d = new ExceptionsDialog(frame, "errors", null) {
                protected JComponent createExceptionVisComponent(Throwable tr) {
                    shown.add(tr);
                    return new JLabel(tr.toString());
                }
            };
            Exception boom = new IllegalStateException("boom");
            System.err.println(boom);
            System.err.println("plain text");
            // The empty invokeAndWait runs the event-thread work queued so far, so the dialog has
            // handled the printed lines before the assertions.
            SwingUtilities.invokeAndWait(() -> { });
            // Only the printed exception counts; the plain text line adds nothing.
            assertEquals(1, shown.size());
            assertSame(boom, shown.get(0));
            assertTrue(d.isVisible());
            assertEquals(new Dimension(480, 320), d.getSize());
            for (int i = 0; i < 21; i++)
                System.err.println(new IllegalStateException("e" + i));
            System.err.println(boom);
            SwingUtilities.invokeAndWait(() -> { });
            // One earlier, 21 new and boom printed a second time make 23, so printing the same
            // instance again shows it again.
            assertEquals(23, shown.size());
            d.dispose();
        } finally {
            // Both streams are put back in case the dialog replaced them.
            System.setOut(out);
            System.setErr(err);
        }

        JDialog child = new JDialog(frame);
        child.setSize(200, 100);
        Utils.centerWindowOverParentWindow(frame, child);
        // Frame at (100, 50) sized 600 × 400, child 200 × 100: x = 100 + (600 − 200) / 2 = 300, y
        // = 50 + (400 − 100) / 2 = 200.
        assertEquals(new Point(300, 200), child.getLocation());
        assertEquals(new Dimension(200, 100), child.getSize());
    }
}
