/*
 * Receives the two events that end a list-of-values choice: a selection was made, or the choice
 * was cancelled.
 */
package ru.sydatro.gui.swing.lov;

import java.util.EventListener;

public interface LOVListener extends EventListener {

    void notifyLOVSelectionMade(LOVComponent loVis);

    void notifyLOVCancelled(LOVComponent loVis);

}
