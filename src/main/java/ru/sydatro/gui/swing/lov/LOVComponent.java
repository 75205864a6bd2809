/*
 * Contract between a list-of-values component and its host dialog: visibility notices, close
 * checks by reason code, the current selection, its Swing view, and two kinds of listener.
 */
package ru.sydatro.gui.swing.lov;

import javax.swing.JComponent;

public interface LOVComponent {

    /**
     * Reason codes passed to canBeClosed and stored by LOVDialog, which uses -1 while no close has
     * happened.
     */
    int CLOSE_REASON_OK = 1;
    int CLOSE_REASON_CANCEL = 2;

    void notifyVisible(boolean visible);
    
    boolean canBeClosed(int closeReason);

    Object getCurrentSelection();

    JComponent getVisualComponent();

    void addLOVListener(LOVListener lis);

    void removeLOVListener(LOVListener lis);

    void addLOVSelectionListener(LOVSelectionListener lis);

    void removeLOVSelectionListener(LOVSelectionListener lis);

}
