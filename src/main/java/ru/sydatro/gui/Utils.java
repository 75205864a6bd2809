/*
 * Static helpers that place windows and internal frames centred over a parent, the screen or a
 * desktop pane, and that build read-only labelled text fields. Every centring variant ends in one
 * rectangle calculation that halves the size difference and clamps each coordinate at zero through
 * toPositive. The window and component variants only decide which location and size to feed it.
 * Other helpers list a component's ancestor chain and pull a child back inside its parent's bounds
 * while enforcing a minimal size.
 */
package ru.sydatro.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * ru.sydatro.gui.Utils.java
 *
 * <p>Various window geometry utilities</p>
 */
public class Utils {
    /**
     * Returns the path of components from the top-level ancestor down to the component.
     */
    public static Object[] getComponentPath(Component comp) {
        // Collects comp and each parent up to the root, then reverses the list so index 0 is the
        // outermost ancestor and the last entry is comp; comp must not be null.
        ArrayList ret = new ArrayList();
        do {
            ret.add(comp);
            comp = comp.getParent();
        } while (comp != null);
        Collections.reverse(ret);
        return ret.toArray();
    }

    /**
     * Centres a child rectangle over a parent: a parent at (100, 50) sized 800x600 with a 400x300
     * child gives (300, 200). A child larger than the parent yields a negative offset, which is
     * clamped to 0; with origin 0, parent width 300 and child width 500, x comes out as -100 and
     * is returned as 0.
     */
    public static Point getUpperLeftPointForChildRectCenteredOverParentRect(
                                   Point parentLocation,
                                   Dimension parentSize,
                                   Dimension childSize) {

        int x = toPositive(
                    parentLocation.x +
                      (parentSize.width - childSize.width)/2
                );

        int y = toPositive(
                    parentLocation.y +
                      (parentSize.height - childSize.height)/2
                );

        return new Point(x, y);
    }

    public static Point getUpperLeftPointForChildWndCenteredOverParentWnd(
                                   Window parentWindow,
                                   Window childWindow) {
        return getUpperLeftPointForChildRectCenteredOverParentRect(parentWindow.getLocation(),
                                                            parentWindow.getSize(),
                                                            childWindow.getSize());
    }


    /**
     * Sets the location of the window to be in the center
     * of the desktop relative to desktop (0, 0)
     *
     * @param wnd - window to change location
     */
    public static void centerWindowOverDesktop(Window wnd) {
        // The screen size serves as the parent rectangle, anchored at (0, 0).
        Dimension deskSize = Toolkit.getDefaultToolkit().getScreenSize();

        wnd.setLocation(
            getUpperLeftPointForChildRectCenteredOverParentRect(
                    new Point(0, 0),
                    deskSize,
                    wnd.getSize()
                )
        );

    }


    public static void centerWindowOverParentWindow(
                      Window parentWindow,
                      Window childWindow) {
        childWindow.setLocation(
            getUpperLeftPointForChildWndCenteredOverParentWnd(
                    parentWindow,
                    childWindow
                )
        );
    }

    public static void centerWindowOverParentComponent(
                      Component parentComponent,
                      Window childWindow) {
        // Without a parent the window is centred on the screen; otherwise it is centred over the
        // Frame that JOptionPane resolves for the component, which falls back to its shared root
        // frame when there is no Frame ancestor.
        if (parentComponent == null) {
            centerWindowOverDesktop(childWindow);
        }
        else {
            centerWindowOverParentWindow(
                JOptionPane.getFrameForComponent(parentComponent),
                childWindow
            );
        }
    }

    public static void centerWindowOverParentComponent(
                      Component parentComponent,
                      Component childWindow) {
        // Both arguments are resolved to their enclosing Frame, so it is the child's frame that
        // moves, not the child component itself.
        centerWindowOverParentWindow(
            JOptionPane.getFrameForComponent(parentComponent),
            JOptionPane.getFrameForComponent(childWindow)
        );
    }

    public static void centerInternalFrameOverParentComponent(
                      JDesktopPane desk,
                      JInternalFrame childFrame) {

        // getSize returns a copy, so widening ds does not resize the desk until setSize is called.
        Dimension ds = desk.getSize();
        boolean dsc = false;
        Dimension cfs = childFrame.getSize();
        // The desk grows to at least the frame's size so the centred position below can't go
        // negative; a 600x400 desk with an 800x300 frame becomes 800x400, and the frame lands at
        // (0, 50).
        if (cfs.width > ds.width) {
            ds.width = cfs.width;
            dsc = true;
        }
        if (cfs.height > ds.height) {
            ds.height = cfs.height;
            dsc = true;
        }
        if (dsc)
            desk.setSize(ds);

        childFrame.setLocation(
            (ds.width - cfs.width) / 2,
            (ds.height - cfs.height) / 2
        );
    }

    public static void centerInternalFrameOverDesktopPane(
                      Component parentComponent,
                      JInternalFrame childFrame) {

        // Climbs from parentComponent itself to the nearest JInternalFrame or Window; if none is
        // found, parentComponent is used as it is and must not be null.
        Component c = parentComponent;
        while (
            c != null
            &&
            !(c instanceof JInternalFrame)
            &&
            !(c instanceof Window)
        ) {
            c = c.getParent();
        }

        if (c != null) parentComponent = c;

        // The position comes from the chosen container's own location, which is relative to its
        // parent (or to the screen for a Window), with negative results clamped to 0.
        childFrame.setLocation(
            getUpperLeftPointForChildRectCenteredOverParentRect(
                    parentComponent.getLocation(),
                    parentComponent.getSize(),
                    childFrame.getSize()
                )
        );

    }

    public static int toPositive(int i) {
        return i < 0 ? 0 : i;
    }

    public static JTextField createLabeledField(String labelText, Container pplace,
                                                boolean emptyBorder, int alignment) {
        return createLabeledField(labelText, pplace, emptyBorder, alignment, false);
    }

    public static JTextField createLabeledField(String labelText, Container pplace,
                                                boolean emptyBorder, int alignment,
                                                boolean isPassword)
    {
        JPanel p = new JPanel(new BorderLayout(5, 5));
        JLabel label = new JLabel(labelText + ':');
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setDoubleBuffered(true);

        // Both variants report the parent's background so the read-only field blends into its
        // panel, and they report null while the field has no parent.
        final JTextField field = isPassword ?
            new JPasswordField(10) {
                public Color getBackground() {
                    return getParent() != null ? getParent().getBackground() : null;
                }
            } :
            new JTextField(10) {
                public Color getBackground() {
                    return getParent() != null ? getParent().getBackground() : null;
                }
            };
        field.setHorizontalAlignment(alignment);
        // The field is display-only; callers fill it through the returned reference.
        field.setEditable(false);
        if (emptyBorder)
            field.setBorder(BorderFactory.createEmptyBorder());

        p.add(label, BorderLayout.WEST);
        p.add(field, BorderLayout.CENTER);
        pplace.add(p);
        return field;
    }

    public static JTextField createLabeledField(String labelText, Container pplace) {
        // Defaults are a borderless, left-aligned, plain (non-password) field.
        return createLabeledField(labelText, pplace, true, JTextField.LEFT);
    }


    public static void ensureComponentVisibleOnParent(Component parent, Component child) {

        // The parent rectangle sits at (0, 0) because the child's location is in the parent's
        // coordinates; with a 500x400 parent, a 100x50 child at (450, 10) reaches x = 550, so the
        // child is moved to (0, 0).
        Rectangle deskRect = new Rectangle(parent.getSize());
        Rectangle frameRect = new Rectangle(child.getLocation(), child.getSize());

        if (
            !(
             SwingUtilities.isRectangleContainingRectangle(
                deskRect,
                frameRect
             )
            )
        ) {
            child.setLocation(0, 0);
        }

        // Collapsed sizes are widened after any move: a height under 10 becomes 60 and a width
        // under 10 becomes 80.
        if (child.getHeight() < 10)
            child.setSize(child.getWidth(), 60);

        if (child.getWidth() < 10)
            child.setSize(80, child.getHeight());
    }




}
