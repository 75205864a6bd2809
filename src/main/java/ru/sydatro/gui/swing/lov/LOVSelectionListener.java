/*
 * Receives notice that a list-of-values component's current selection changed, without closing it.
 */
package ru.sydatro.gui.swing.lov;

import java.util.EventListener;

public interface LOVSelectionListener extends EventListener {

    void notifyLOVSelectionChanged(LOVComponent loVis);
    
}
