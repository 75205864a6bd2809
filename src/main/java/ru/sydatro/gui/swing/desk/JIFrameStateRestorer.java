package ru.sydatro.gui.swing.desk;

import javax.swing.JDesktopPane;

/**
 *  восстанавливает окно на рабочем столе по сохранённому содержимому
 * и графическому состоянию.
 */
public interface JIFrameStateRestorer
{
    /**
     * frameContentState is opaque here; only the implementation interprets it.
     */
    public void restoreJIFrame
    (final Object frameContentState, final GUIFrameState gfs, final JDesktopPane desktop);
}
