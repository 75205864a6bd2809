/*
 * A list-of-values dialog that shows an ExtendedTableModel through SrtFltLOVTable. The shorter
 * constructors find the owning frame and default to single selection. showAndGetSelection returns
 * the selected row indices when showLOV returns 1, and null otherwise.
 */
package ru.sydatro.gui.swing.table.lov;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import ru.sydatro.gui.swing.lov.LOVDialog;
import ru.sydatro.gui.swing.table.ExtendedTableModel;

public class DefaultLOVTableDialog extends LOVDialog {
    public DefaultLOVTableDialog(ExtendedTableModel lovData, Component parentComponent,
                          String title) {
      this(lovData, JOptionPane.getFrameForComponent(parentComponent), title);
    }
    
    public DefaultLOVTableDialog(ExtendedTableModel lovData,
                          Frame parentComponent, String title) {
      this(parentComponent, title, lovData, ListSelectionModel.SINGLE_SELECTION);
    }

    public DefaultLOVTableDialog(Frame parent, String title, ExtendedTableModel lovData,
                          int selectionMode) {
      super( new SrtFltLOVTable(lovData, selectionMode), parent, title, true);
      // Sizes the dialog to its content once the table is installed.
      pack();
    }

    public int[] showAndGetSelection() {
      // The cast relies on loVis being the SrtFltLOVTable passed to super.
      return (showLOV() == 1) ? 
                ((SrtFltLOVTable)loVis).getSelectedRows() : null;
    }
}
