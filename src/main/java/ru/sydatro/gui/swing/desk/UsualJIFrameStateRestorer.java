/*
 * Restores a frame from a UsualGUIFrameState: a subclass builds the frame from the saved content,
 * and this class puts it on the desktop if needed and then applies the saved graphical state. Any
 * other GUIFrameState type is rejected with UnexpectedException.
 */
package ru.sydatro.gui.swing.desk;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import ru.sydatro.UnexpectedException;

/**
 *  восстанавливает окно по состоянию UsualGUIFrameState
 */
public abstract class UsualJIFrameStateRestorer implements JIFrameStateRestorer
{
    public UsualJIFrameStateRestorer()
    {
        super();
    }

    /**
     *  создаёт окно по сохранённому содержимому
     */
    protected abstract JInternalFrame createJInternalFrame(final Object frameContentState);

    public void restoreJIFrame(final Object frameContentState, final GUIFrameState gfs, final JDesktopPane desktop)
    {
        if(gfs instanceof UsualGUIFrameState){
            final UsualGUIFrameState ugfs = (UsualGUIFrameState)gfs;
            final JInternalFrame frame = createJInternalFrame(frameContentState);
            // окно могло уже само оказаться на desktop - тогда повторно не добавляем
            final JInternalFrame frames[] = desktop.getAllFrames();
            int i=0;
            // Identity search; the loop stops at a match, so i equals frames.length only when the
            // frame is not yet on the desktop.
            for(i=0; i < frames.length && frames[i] != frame; i++);
            if(i == frames.length) desktop.add(frame);
            // Applied after adding, so iconifying and selecting act on a frame that is already on
            // the desktop.
            ugfs.apply2(frame);
        }else{
            throw new UnexpectedException(this, "не возможно восстановить граф.параметры окна "+
                "стандартным образом, поскольку "+gfs+" не является экземпляром класса "+UsualGUIFrameState.class.getName());
        }
    }
}
