package ru.sydatro.gui.swing.desk;

import javax.swing.JInternalFrame;

/**
 *  сохраняет состояние оконча: его содержимое и графическое состояние
 */
public interface JIFrameStateSaver
{
    /**
     * The content state is opaque; the matching restorer must understand its type.
     */
    public Object getFrameContentState(final JInternalFrame frame);

    public GUIFrameState getGUIFrameState(final JInternalFrame frame);
}
