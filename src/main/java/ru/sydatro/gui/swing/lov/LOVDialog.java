/*
 * Hosts a LOVComponent in a dialog with choose and cancel buttons and listens to it. A
 * selection-made or cancelled event closes the dialog with that reason. A selection-changed event
 * re-enables the buttons after asking canBeClosed. The buttons, the window close and the Enter and
 * Escape keys all go through okIfPossible and cancelIfPossible, which ask the component first.
 * showLOV notifies the component, shows the dialog and returns the reason stored by closeDialog.
 * That value is the new result only for a modal dialog, because show returns at once otherwise.
 */
package ru.sydatro.gui.swing.lov;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LOVDialog extends JDialog implements LOVListener, LOVSelectionListener {

    protected final LOVComponent loVis;
    /**
     * Stays -1 until the first close. A reopened dialog keeps the last reason until it closes
     * again.
     */
    protected int closeReason = -1;
    protected final JButton okButton = new JButton("Выбор");
    protected final JButton cancelButton = new JButton("Отмена");
    /**
     * When true, closing only hides the dialog and keeps the listeners, so it can be shown again.
     * When false, it unregisters and disposes.
     */
    protected final boolean reopenable;
    protected boolean autoCenter;    
    
    public LOVDialog(LOVComponent loVis, Component parent, String title, boolean modal) {
        this(loVis, parent, title, modal, false);
   }

    public LOVDialog(LOVComponent loVis, Component parent, String title, boolean modal, boolean reopenable) {        
        super(JOptionPane.getFrameForComponent(parent), title, modal);
        this.reopenable = reopenable;
        // DO_NOTHING_ON_CLOSE sends the window close through processWindowEvent to
        // cancelIfPossible, which may refuse it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.loVis = loVis;
        autoCenter = true;

        loVis.addLOVListener(this);
        loVis.addLOVSelectionListener(this);
        getContentPane().setLayout(new BorderLayout());
        loVis.getVisualComponent();
        getContentPane().add(loVis.getVisualComponent(), BorderLayout.CENTER);
        
        // OK starts disabled until a selection-changed event enables it, while Cancel starts
        // enabled.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent evt) {
                okIfPossible();
            }
        });
                
        cancelButton.addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent evt) {
                cancelIfPossible();
            }
        });       
        
        final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void processWindowEvent(WindowEvent evt) {
        if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
            cancelIfPossible();
        }
        super.processWindowEvent(evt);
    }

    @Override
    protected void processKeyEvent(KeyEvent evt) {
        // Enter tries OK and Escape tries cancel. The event is still passed on to the superclass
        // afterwards.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER: okIfPossible(); break;
            case KeyEvent.VK_ESCAPE: cancelIfPossible(); break;
        }
        super.processKeyEvent(evt);
    }

    public void notifyLOVSelectionMade(LOVComponent loVis) {
        closeDialog(LOVComponent.CLOSE_REASON_OK);
    }

    public void notifyLOVCancelled(LOVComponent loVis) {
        closeDialog(LOVComponent.CLOSE_REASON_CANCEL);        
    }

    /**
     * The update is deferred to the event thread with invokeLater. The XOR skips setEnabled when
     * the state already matches, e.g. enabled true and canDo true gives false.
     */
    public void notifyLOVSelectionChanged(final LOVComponent loVis) {
        SwingUtilities.invokeLater(new Runnable() {            
            public void run() {
                boolean canDo = loVis.canBeClosed(LOVComponent.CLOSE_REASON_CANCEL);
                if (cancelButton.isEnabled() ^ canDo) {
                    cancelButton.setEnabled(canDo);
                }
                canDo = loVis.canBeClosed(LOVComponent.CLOSE_REASON_OK);
                if (okButton.isEnabled() ^ canDo) {
                    okButton.setEnabled(canDo);
                }
            }
        });
    }

    public void cancelIfPossible() {
        if (loVis.canBeClosed(LOVComponent.CLOSE_REASON_CANCEL)) {
            closeDialog(LOVComponent.CLOSE_REASON_CANCEL);
        }
    }

    public void okIfPossible() {
        if (loVis.canBeClosed(LOVComponent.CLOSE_REASON_OK)) {
            closeDialog(LOVComponent.CLOSE_REASON_OK);
        }
    }
    
    /**
     * The reason is stored before hiding, so a modal showLOV, which resumes when the dialog hides,
     * returns it. The component is told it is no longer visible.
     */
    protected void closeDialog(int reason) {
        closeReason = reason;
        loVis.notifyVisible(false);
        if (reopenable) {
            hide();
        } else {
            loVis.removeLOVListener(this);
            loVis.removeLOVSelectionListener(this);
            dispose();
        }
    }

    /**
     * The component is told it is visible before the dialog is shown. autoCenter places the dialog
     * over its parent each time it opens.
     */
    public int showLOV() {
        loVis.notifyVisible(true);
        if (autoCenter) {
            setLocationRelativeTo(getParent());
        }
        show();
        return getCloseReason();
    }

    public boolean isAutoCenter() {
        return autoCenter;
    }

    public void setAutoCenter(boolean ac) {
        autoCenter = ac;
    }

    public int getCloseReason() {
        return closeReason;
    }

    /**
     * Before any close the reason is -1, so this returns false.
     */
    public boolean isCancelled() {
        return getCloseReason() == LOVComponent.CLOSE_REASON_CANCEL;
    }
    
}
