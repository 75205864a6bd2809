/*
 * Snapshot of an internal frame's size, location, enabled flag, iconified flag and whether it is
 * its desktop's selected frame. The values are taken once at construction and replayed onto a
 * frame by apply2. It is Serializable, so a snapshot can be stored with the saved frame content.
 */
package ru.sydatro.gui.swing.desk;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

import javax.swing.JInternalFrame;

import ru.sydatro.UnexpectedNestedException;

/**
 *  обычное графическое состояние окна: размер, положение, доступность, свёрнутость и выделенность
 */
public class UsualGUIFrameState implements GUIFrameState, Serializable
{
    private final Dimension size;
    private final Point location;
    private final boolean enabled;
    private final boolean icon;
    private final boolean selected;

    public UsualGUIFrameState(final JInternalFrame f)
    {
        this.size = f.getSize();
        this.location = f.getLocation();
        this.enabled = f.isEnabled();
        this.icon = f.isIcon();
        // The frame must be on a JDesktopPane; otherwise getDesktopPane() returns null and this
        // line throws NullPointerException.
        final JInternalFrame sf = f.getDesktopPane().getSelectedFrame();
        this.selected = sf != null && sf.equals(f);
    }

    public void apply2(final JInternalFrame f)
    {
        // setIcon and setSelected can throw PropertyVetoException; any exception is wrapped with
        // the frame and this state, and the setters that ran before it stay applied.
        try{
            f.setSize(size);
            f.setLocation(location);
            f.setEnabled(enabled);
            f.setIcon(icon);
            // Selects the frame as a click would; an unselected state leaves the current selection
            // alone.
            if(selected) f.setSelected(true);
        }catch(final Exception ex){
            throw new UnexpectedNestedException(this,
                "Ошибка при восстановлении окна "+f+" по образу "+this, ex);
        }
    }

    public String toString()
    {
        return super.toString()+", size="+size+", location="+location
            +", enabled="+enabled+", icon="+icon+", selected="+selected;
    }
}
