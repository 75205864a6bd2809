/*
 * Builds a Swing panel for a composite process: the composite's own SLProcessPanel on top and,
 * beneath it, a two-column grid of numbered panels, one per sub-process. When asked, composite
 * sub-processes are expanded recursively into the same layout instead of getting a single status
 * panel.
 */
package ru.sydatro.gui.swing.slp;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.sydatro.util.slp.CompositeSLProcess;
import ru.sydatro.util.slp.SLProcess;

public abstract class SLPUtils {

    public static JPanel createSimpleCompositePanel(CompositeSLProcess compProcess, boolean checkSubComosite) {
        
        
        SLProcessPanel head = new SLProcessPanel(compProcess);

        SLProcess[] subProcesses = compProcess.getSubProcesses();

        // Rows are rounded up, so 5 sub-processes give (5+1)/2 = 3 rows and the last cell stays
        // empty; 0 sub-processes give 0 rows, which GridLayout reads as "as many rows as needed"
        // with two columns.
        int rows = (subProcesses.length+1)/2;
        JPanel det = new JPanel(new GridLayout( rows, 2, 7, 7));
        for (int i = 0; i < subProcesses.length; i++) {
            JPanel subProcPanel = new JPanel(new BorderLayout(4, 0));
            // Labels are 1-based, "1)", "2)" and so on, matching the array order.
            subProcPanel.add(new JLabel(""+(i+1)+')'), BorderLayout.WEST);
            JPanel pp;
            // Expansion happens only when checkSubComosite is true, and the recursive call passes
            // true, so every composite level below is expanded as well.
            if (checkSubComosite && subProcesses[i] instanceof CompositeSLProcess) {
                CompositeSLProcess compSP = (CompositeSLProcess)subProcesses[i];
                pp = createSimpleCompositePanel(compSP, true); //определяет рекурсивно
            } else { 
                pp = new SLProcessPanel(subProcesses[i]);
            }
            subProcPanel.add(pp, BorderLayout.CENTER);
            det.add(subProcPanel);
        }

        JPanel ret = new JPanel(new BorderLayout(8, 8));
        ret.add(head, BorderLayout.NORTH);
        ret.add(det, BorderLayout.CENTER);

        return ret;
        
    }    
    
    /**
     * The private constructor together with the abstract modifier means no instance is ever made;
     * only the static method is used.
     */
    private SLPUtils() { }

}
