/*
 * Shows a composite process as its own SLProcessPanel above a centred flow of numbered
 * SLProcessPanels, one for each sub-process returned at construction. Sub-processes are not
 * expanded recursively: a composite child gets a single status panel, unlike the recursive grid
 * built by SLPUtils.
 */
package ru.sydatro.gui.swing.slp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.sydatro.util.slp.CompositeSLProcess;
import ru.sydatro.util.slp.SLProcess;

/**
 * Панель для просмотра составного процесса и его подчиненных процессов
 */
public class SimpleCompositeSLProcessPanel extends JPanel {
    
    private final CompositeSLProcess process;
    private JComponent subProcessesPanel;
    
    public SimpleCompositeSLProcessPanel(CompositeSLProcess process) {
        super(new BorderLayout(8, 8));

        this.process = process;
        
        setDoubleBuffered(true);
        
        process.addSubProcessesManipulationListener(new CompositeSLProcess.SubProcessesManipulationListener() {
            
            @Override
            public void notifySubProcessManipulation(SLProcess p, boolean added) {
            }
        });
        
        SLProcessPanel compProcPanel = new SLProcessPanel(process);
        add(compProcPanel, BorderLayout.NORTH);

        SLProcess[] subProcesses = process.getSubProcesses();
        
        // FlowLayout centres the sub-process panels and wraps them onto new rows when the width
        // runs out.
        JPanel ret = new JPanel(new FlowLayout(FlowLayout.CENTER));
        for (int i = 0; i < subProcesses.length; i++) {
            JPanel subProcPanel = new JPanel(new BorderLayout(4, 0));
            // Numbering is 1-based, following the order of getSubProcesses().
            subProcPanel.add(new JLabel(""+(i+1)+')'), BorderLayout.WEST);
            SLProcessPanel pp = new SLProcessPanel(subProcesses[i]);
            subProcPanel.add(pp, BorderLayout.CENTER);
            ret.add(subProcPanel);
        }
        add(ret, BorderLayout.CENTER);
        
    }
    
    public CompositeSLProcess getProcess() {
        return process;
    }
    
}
