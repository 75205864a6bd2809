/*
 * Static helpers for a JDesktopPane: listing its visible internal frames, tiling and cascading
 * them, cycling the selection among them, and saving and restoring frame states. The save and
 * restore helpers rely on callback objects to turn a frame into a content state and a
 * GUIFrameState and back. Tiling, cascading and cycling act on the visible frames when no array is
 * passed.
 */
package ru.sydatro.gui.swing.desk;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

public class DesktopUtils {
    /**
     * Shared zero-length array passed to toArray so the result has the JInternalFrame[] runtime
     * type.
     */
    public static final JInternalFrame[] JINTERNAL_FRAME_EMPTY_ARRAY = new JInternalFrame[0];

    /**
     * Saves internal frames.
     *
     * @param desktop
     * @param fss
     *
     * @return valuable{content-state, frame-state}
     */
    public static Map saveDesktopFrames(JDesktopPane desktop, JIFrameStateSaver fss) {
        JInternalFrame[] frames = desktop.getAllFrames();
        Map ret = new HashMap(frames.length);
        for (int i = 0; i < frames.length; i += 1) {
            Object state = fss.getFrameContentState(frames[i]);
            // Frames with no content state are skipped. Because the content state is the key, two
            // frames with equal states keep only the later one.
            if (state != null) {
                ret.put(state, fss.getGUIFrameState(frames[i]));
            }
        }
        return ret;
    }

    /**
     * Restores internal frames.
     *
     * @param savedMap {content-state, frame-state}
     * @param desktop
     * @param fsr
     */
    public static void restoreDesktopFrames(Map savedMap, JDesktopPane desktop, JIFrameStateRestorer fsr) {
        // Frames are restored in the map's iteration order, which for a HashMap is not the order
        // in which they were saved.
        Iterator it = savedMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry)(it.next());
            fsr.restoreJIFrame(e.getKey(), (GUIFrameState)e.getValue(), desktop);
        }
    }

    public static JInternalFrame[] getVisibleFrames(JDesktopPane desktop) {
        JInternalFrame[] allFrames = desktop.getAllFrames();
        ArrayList ret = new ArrayList(allFrames.length);

        for (int i = 0; i < allFrames.length; i += 1) {
            if (allFrames[i].isVisible()) {
                ret.add(allFrames[i]);
            }
        }

        return (JInternalFrame[])ret.toArray(JINTERNAL_FRAME_EMPTY_ARRAY);
    }

    /** Tiles all currently visible frames in this desktop
    *  with the same size rectangles
    *
    * @param desktop
    */
    public static void tileVisibleInternalFrames(JDesktopPane desktop) {
        tileVisibleInternalFrames(desktop, null);
    }

    public static void tileVisibleInternalFrames(JDesktopPane desktop, JInternalFrame[] frames) {
        if (frames == null) {
            frames = getVisibleFrames(desktop);
        }
        if (frames.length == 0) {
            return;
        }
        Rectangle desktopBBox = desktop.getBounds();
        // A desktop under 10 pixels in either direction is left unchanged.
        if (desktopBBox.width < 10 || desktopBBox.height < 10) {
            return;
        }

        // For 5 frames there are 2 columns, each W/2 wide, with nbrow = 2 and one leftover frame.
        // Column 0 holds 2 frames of height H/2. Column 1 holds 3 frames of height H/3, which
        // fills the 5 slots.
        int nbcol = (int)Math.sqrt(frames.length);
        int width = desktopBBox.width / nbcol;
        int nbrow = frames.length / nbcol;
        int nbccol = frames.length - nbcol * nbrow;

        int height = desktopBBox.height / nbrow;
        int height2 = desktopBBox.height / (nbrow + 1);

        Rectangle r = new Rectangle();
        int index = 0;
        for (int col = 0; col < nbcol; col += 1) {
            int nbrows = col < nbcol - nbccol ? nbrow : nbrow + 1;
            int cheight = col < nbcol - nbccol ? height : height2;
            for (int row = 0; row < nbrows; row += 1) {
                JInternalFrame m = frames[index++];
                // Maximized or iconified frames are restored first so the new bounds take effect.
                // Vetoed changes are ignored.
                if (m.isMaximum()) {
                    try {
                        m.setMaximum(false);
                    } catch (Exception ex) {}
                }
                if (m.isIcon()) {
                    try {
                        m.setIcon(false);
                    } catch (Exception ex) {}
                }
                r.setBounds(col * width, row * cheight, width, cheight);
                m.setBounds(r);
                m.moveToFront();
            }
        }
    }

    /**
     * Cascades all currently visible frames in this desktop.
     *
     * @param desktop
     */
    public static void cascadeVisibleInternalFrames(JDesktopPane desktop) {
        cascadeVisibleInternalFrames(desktop, null);
    }

    /**
     * Cascades the given frames (all visible ones if null) in this desktop.
     *
     * @param desktop
     */
    public static void cascadeVisibleInternalFrames(JDesktopPane desktop, JInternalFrame[] frames) {
        int x = 0, y = 0, increment = 0;

        if (frames == null) {
            frames = getVisibleFrames(desktop);
        }
        if (frames.length == 0) {
            return;
        }

        // The step is the first frame's title offset minus 3, taken within the frame, so an
        // iconified frame serves too. The step must be positive, because it is divided by below.
        increment = SwingUtilities.convertPoint(frames[0].getContentPane(), 0, 0, frames[0]).y - 3;

        Rectangle desktopBBox = desktop.getBounds();
        // The height lets the cascade reach about a third of the desktop, or less when there are
        // fewer frames. For an increment of 20, height 600 and 4 frames: max(600-20*10, 600-3*20)
        // = 540. The width is then shortened by (600-540)/20*20 = 60, so the offsets fit
        // horizontally as well.
        int height = Math.max(desktopBBox.height - increment * (desktopBBox.height / 3 / increment), desktopBBox.height - (frames.length - 1) * increment);
        int width = desktopBBox.width - (desktopBBox.height - height) / increment * increment;
        Rectangle r = new Rectangle();
        for (int i = 0; i < frames.length; i += 1) {
            JInternalFrame m = frames[i];
            if (m.isMaximum()) {
                try {
                    m.setMaximum(false);
                } catch (Exception ex) {}
            }
            // When the next frame would cross the right or bottom edge, the cascade restarts at
            // the top-left corner.
            if (x + width > desktopBBox.width || y + height > desktopBBox.height) {
                //  start again from the top-left corner
                x = 0; y = 0;
            }
            r.setBounds(x, y, width, height);
            x += increment; y += increment;
            m.setBounds(r);
            m.moveToFront();
        }
    }


    /**
     * Activates the next visible internal frame on the desktop.
     *
     * @param desktop
     * @param forward
     */
    public static void activateNextJVisibleInternalFrame(JDesktopPane desktop, boolean forward) {
        JInternalFrame[] frames = getVisibleFrames(desktop);
        if (frames.length <= 1) { // no frame to activate
            return;
        }
        int index;
        for (index = 0; index < frames.length; index += 1) {
            if (frames[index].isSelected()) {
                // The currently selected frame is pushed behind the others before the next one is
                // raised.
                frames[index].moveToBack();
                break;
            }
        }
        // If no frame is selected, index equals the length. Forward then wraps to 0, and backward
        // lands on the last frame.
        index = index + ((forward) ? 1 : -1);
        if (index >= frames.length) {
            index = 0;
        } else  if (index < 0) {
            index = frames.length - 1;
        }
        try {
            frames[index].setSelected(true);
            frames[index].moveToFront();
        } catch (Exception ex) {}
    }
}
