/*
 * Delegates every DesktopManager operation unchanged to the manager passed to its constructor.
 * Subclasses override only the methods they want to observe or extend and call super to keep the
 * wrapped behaviour. Wrapping the manager a desktop already has, instead of replacing it,
 * preserves that desktop's frame handling.
 */
package ru.sydatro.gui.swing.desk;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;

public abstract class DesktopManagerWrapper implements DesktopManager {
    /**
     * The wrapped manager that every call is forwarded to; subclasses may also call it directly.
     */
    protected final DesktopManager wr;
    public DesktopManagerWrapper(DesktopManager wr) {
        this.wr = wr;
    }

    public void openFrame(JInternalFrame f) {
        wr.openFrame(f);
    }

    public void closeFrame(JInternalFrame f) {
        wr.closeFrame(f);
    }

    public void maximizeFrame(JInternalFrame f) {
        wr.maximizeFrame(f);
    }

    public void minimizeFrame(JInternalFrame f) {
        wr.minimizeFrame(f);
    }

    public void iconifyFrame(JInternalFrame f) {
        wr.iconifyFrame(f);
    }

    public void deiconifyFrame(JInternalFrame f) {
        wr.deiconifyFrame(f);
    }

    public void activateFrame(JInternalFrame f) {
        wr.activateFrame(f);
    }

    public void deactivateFrame(JInternalFrame f) {
        wr.deactivateFrame(f);
    }

    public void beginDraggingFrame(JComponent f) {
        wr.beginDraggingFrame(f);
    }

    public void dragFrame(JComponent f, int newX, int newY) {
        wr.dragFrame(f, newX, newY);
    }

    public void endDraggingFrame(JComponent f) {
        wr.endDraggingFrame(f);
    }

    public void beginResizingFrame(JComponent f, int direction) {
        wr.beginResizingFrame(f, direction);
    }

    public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
        wr.resizeFrame(f, newX, newY, newWidth, newHeight);
    }

    public void endResizingFrame(JComponent f) {
        wr.endResizingFrame(f);
    }

    public void setBoundsForFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
        wr.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
    }
}
