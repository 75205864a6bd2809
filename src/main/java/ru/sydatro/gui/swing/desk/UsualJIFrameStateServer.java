/*
 * A saver that leaves content capture to subclasses and records the graphical state as a
 * UsualGUIFrameState, the type UsualJIFrameStateRestorer accepts.
 */
package ru.sydatro.gui.swing.desk;

import javax.swing.JInternalFrame;

public abstract class UsualJIFrameStateServer implements JIFrameStateSaver
{
    public UsualJIFrameStateServer()
    {
        super();
    }

    public abstract Object getFrameContentState(final JInternalFrame frame);

    public GUIFrameState getGUIFrameState(final JInternalFrame frame)
    {
        return new UsualGUIFrameState(frame);
    }
}
