/*
 * Shows one SLProcess as a titled panel: a borderless button whose icon reflects the runnable
 * state, a progress bar, and a read-only text area when the process has a description. The
 * constructor registers a listener on the process that decodes each event's bit flags and calls
 * the matching tune method on the Swing event thread. The same tune methods are also called once
 * directly, so the panel starts out showing the process's current state before any event arrives.
 * Layout comes after that tuning, and the preferred size is measured only once everything has been
 * added.
 */
package ru.sydatro.gui.swing.slp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ru.sydatro.util.FileMng;
import ru.sydatro.util.slp.AbstractSLProcess;
import ru.sydatro.util.slp.SLProcess;
import ru.sydatro.util.slp.SLProcessEvent;
import ru.sydatro.util.slp.SLProcessEventListener;

/**
 * Содержит все аспекты заданного SLProcess
 */
public class SLProcessPanel extends JPanel {

    protected final SLProcess process;
    private final JButton processButton;
    /**
     * Caches the runnable state last shown on the button. -1 can never be a valid index into
     * RS_ICONS, so the first tuneProcessButton call always sets the icon and the tooltip.
     */
    private int processButtonState;
    private final DefaultBoundedRangeModel progressBarModel;
    private final JProgressBar progressBar;
    private final JTextArea descrArea;

    /**
     * Pixels allowed per character of the process name; a 40-character name asks for 40*7.5 = 300
     * px of width.
     */
    private static final double LEN_K = 7.5d;

    public SLProcessPanel(SLProcess process) {
        super(new BorderLayout(7, 7));
        this.process = process;

        processButtonState = -1;
        processButton = new JButton();
        processButton.setBorder(BorderFactory.createEmptyBorder());
        processButton.setRequestFocusEnabled(false);

        // The arguments are value 0, extent 1, minimum 0 and maximum 1; the real maximum and value
        // are applied by tuneProgressBarState right afterwards.
        progressBarModel = new DefaultBoundedRangeModel(0, 1, 0, 1);
        progressBar = new JProgressBar(progressBarModel);
        progressBar.setStringPainted(true);

        descrArea = new JTextArea();
        descrArea.setEditable(false);

        setBorder(BorderFactory.createTitledBorder(process.getName()));
        process.addProcessListener(new SLProcessEventListener() {
            public void acceptSLProcessEvent(SLProcessEvent evt) {
                // The type is copied into a final local so that the Runnable queued below can read
                // it later.
                final int evtType = evt.getType();
                // The components are changed on the event thread, whatever thread the process
                // runs on.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The type is a bit mask, so one event can carry several flags, such as
                        // CURRENT_CHANGE|DESCRIPT_CHANGE, and every matching tune method then
                        // runs.
                        if ((evtType & (SLProcessEvent.CURRENT_CHANGE | SLProcessEvent.MAXIMUM_CHANGE)) > 0) {
                            tuneProgressBarState(evtType);
                        }
                        if ((evtType & SLProcessEvent.RUNNABLE_STATE_CHANGE) > 0) {
                            tuneProcessButton();
                        }
                        if ((evtType & SLProcessEvent.DESCRIPT_CHANGE) > 0) {
                            tuneDescrState();
                        }
                    }
                });
            }
        });

        tuneProcessButton();
        tuneProgressBarState();
        tuneDescrState();
        layoutComps();
        
        Dimension oldSize = getPreferredSize();
        
        int nameLen = process.getName().length();
        // widen the panel so the whole process name fits in the titled border
        if ( nameLen*LEN_K >  oldSize.width ) setPreferredSize(new Dimension((int)(nameLen*LEN_K), oldSize.height));
    }

    private void layoutComps() {
        JPanel centerPanel = new JPanel(new BorderLayout());
        String pDesc = process.getDescription();

        // The choice is made once, from the description at construction; tuneDescrState still
        // updates the text area later, even when the area was never added.
        if (pDesc != null) { //какое-то описание задано
            centerPanel.add(progressBar, BorderLayout.NORTH);
            JScrollPane descrAreaScrollPane = new JScrollPane(descrArea);
            centerPanel.add(descrAreaScrollPane, BorderLayout.CENTER);
        } else {
            centerPanel.add(progressBar, BorderLayout.CENTER);
        }

        add(centerPanel, BorderLayout.CENTER);
        add(processButton, BorderLayout.WEST);
    }

    public SLProcess getSLProcess() {
        return process;
    }

    private void tuneProcessButton() {
        // The runnable state is read, and the button is updated, while holding the object returned
        // by process.getLock().
        synchronized (process.getLock()) {
            int procRunState = process.getRunnableState();
            if (processButtonState!=procRunState) {
                // The runnable state is used directly as an index into RS_ICONS, so it must lie in
                // 0..5; entry i is the icon for state i.
                processButton.setIcon(RS_ICONS[procRunState]);
                processButton.setToolTipText(AbstractSLProcess.getRunnableStateName(procRunState));
                processButtonState = procRunState;
                // The broken state, the entry shown with Broken24.gif, also beeps, and only once per
                // change into it.
                if (procRunState==SLProcess.RUNNABLE_STATE_BROKEN) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        }
    }

    private void tuneProgressBarState() {
        // Both the maximum and the current value are refreshed.
        tuneProgressBarState(SLProcessEvent.CURRENT_CHANGE | SLProcessEvent.MAXIMUM_CHANGE);
    }

    private void tuneProgressBarState(int eventType) {
        // The maximum is set before the value, so a new value above the old maximum is not clamped
        // against that old maximum.
        if ((eventType & SLProcessEvent.MAXIMUM_CHANGE) > 0) {
            progressBarModel.setMaximum(process.getMaximumProgress());
        }
        if ((eventType&SLProcessEvent.CURRENT_CHANGE)>0) {
            progressBarModel.setValue(process.getCurrentProgress());
        }
    }

    private void tuneDescrState() {
        descrArea.setText(process.getDescription());
    }

    private static final ImageIcon RS_ICONS[] = {
        FileMng.getImageFromClassPath("ru/sydatro/gui/swing/slp/icons/BeforeRun24.gif"),
        FileMng.getImageFromClassPath("ru/sydatro/gui/swing/slp/icons/Running24.gif"),
        FileMng.getImageFromClassPath("ru/sydatro/gui/swing/slp/icons/Completed24.gif"),
        FileMng.getImageFromClassPath("ru/sydatro/gui/swing/slp/icons/Cancelled24.gif"),
        FileMng.getImageFromClassPath("ru/sydatro/gui/swing/slp/icons/Broken24.gif"),
        FileMng.getImageFromClassPath("ru/sydatro/gui/swing/slp/icons/Paused24.gif")
    };
    
    private static final String ICONS_PATH = "ru/sydatro/gui/swing/slp/icons/";

}
