/*
 * Panel showing a single-selection, sortable table of a desktop's visible internal frames, backed
 * by a DMIFramesTM, with a button that brings the chosen frame forward. A selection listener
 * enables the button only while exactly one row is selected. Pressing it deiconifies the frame,
 * makes it visible, scrolls the desktop to it, raises it and gives it focus.
 */
package ru.sydatro.gui.swing.desk;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import ru.sydatro.gui.Utils;
import ru.sydatro.gui.swing.lov.LOVComponent;
import ru.sydatro.gui.swing.lov.LOVSelectionListener;
import ru.sydatro.gui.swing.table.lov.SrtLOVTable;
import ru.sydatro.gui.swing.table.srt.ColumnSM;
import ru.sydatro.gui.swing.table.srt.SimpleSorTableModelAdapter;

/**
 * A table of currently open internal frames.
 */
public class IFramesPanel extends JPanel {
    private final JDesktopPane desk;

    private final DMIFramesTM framesTM;

    private final SrtLOVTable framesTable;

    private final Action activateAction;

    public IFramesPanel(JDesktopPane desk, Set frames2Exclude) {
        super(new BorderLayout());

        this.desk = desk;
        framesTM = new DMIFramesTM(desk, frames2Exclude);
        // The instance initializer of this anonymous subclass sets up sorting on column 0 through
        // the table's sorter adapter.
        framesTable = new SrtLOVTable(framesTM, ListSelectionModel.SINGLE_SELECTION) {{
            SimpleSorTableModelAdapter tabSorter = getSimpleSorTableModelAdapter();
            tabSorter.setColumnSM(0, new ColumnSM(tabSorter, 1, null, true));
            tabSorter.setColumnSortPos(0, 0);
            }
        };

        framesTable.addLOVSelectionListener(new LOVSelectionListener() {
            public void notifyLOVSelectionChanged(LOVComponent lcomp) {
                // The listener reads the activateAction field when it is called, so the field must
                // be assigned before the first selection change.
                activateAction.setEnabled(getSelectedFrame() != null);
            }
        });

        JComponent tabVC = framesTable.getVisualComponent();
        Dimension s = tabVC.getPreferredSize();
        // Keeps the table's preferred width and fixes its preferred height at 100.
        tabVC.setPreferredSize(new Dimension(s.width, 100));

        add(tabVC, BorderLayout.CENTER);
        activateAction = new AbstractAction("перейти") {
            public void actionPerformed(ActionEvent evt) {
                gotoFrameAction();
            }
        };
        activateAction.setEnabled(false);
        JButton activateButton = new JButton(activateAction);
        add(activateButton, BorderLayout.SOUTH);
    }

    private JInternalFrame getSelectedFrame() {
        int[] selRows = framesTable.getSelectedRows();
        // No selection, or more than one selected row, yields null.
        if (selRows.length != 1) {
            return null;
        }
        return framesTM.getFrameAtRow(selRows[0]);
    }

    private void gotoFrameAction() {
        JInternalFrame f = getSelectedFrame();
        if (f == null) {
            // With nothing selected the button is disabled again, and the method returns without
            // acting.
            activateAction.setEnabled(false);
            return;
        }
        try {
            if (f.isIcon()) {
                f.setIcon(false);
            }
            if (!f.isVisible()) {
                f.setVisible(true);
            }
            // Exceptions from deiconifying or showing are printed, and the frame is still raised
            // and focused afterwards.
            Utils.ensureComponentVisibleOnParent(desk, f);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(ex);
        }
        f.moveToFront();
        f.grabFocus();
    }
}
