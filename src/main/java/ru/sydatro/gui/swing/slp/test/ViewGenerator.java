/*
 * Opens one SLProcessFrame per process at a random screen position, with a title made of a number
 * and the process name.
 */
package ru.sydatro.gui.swing.slp.test;

import java.awt.Dimension;

import ru.sydatro.util.slp.SLProcess;

public class ViewGenerator {
    
    
    public void createFrame4Process(SLProcess p) {
        createFrame4Process(p, 1);
    }
    
    
    public void createFrame4Process(SLProcess p, int num) {
        SLProcessFrame f = new SLProcessFrame(p, "#"+num+"|| "+p.getName());
        Dimension s = f.getSize();
        // x is drawn below 1570 minus the frame width and y below 1150 minus its height; for an
        // 800x240 frame that means x < 770 and y < 910.
        f.setLocation((int)(Math.random()*(1570 - s.width)), (int)(Math.random()*(1150-s.height)));
        f.show();
    }
    
    public void createFrames4Processes(SLProcess[] processes) {
        for (int i = 0; i < processes.length; i++) {
            // Frames opened here are numbered from 0, while the single-argument overload always
            // uses 1.
            createFrame4Process(processes[i], i);
        }
    }

}
