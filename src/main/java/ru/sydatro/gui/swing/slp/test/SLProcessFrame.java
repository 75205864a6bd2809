/*
 * A test window for one process: a composite gets a SimpleCompositeSLProcessPanel at 900x900, and
 * any other process gets an SLProcessPanel at 800x240.
 */
package ru.sydatro.gui.swing.slp.test;

import javax.swing.JFrame;

import ru.sydatro.gui.swing.slp.SLProcessPanel;
import ru.sydatro.gui.swing.slp.SimpleCompositeSLProcessPanel;
import ru.sydatro.util.slp.CompositeSLProcess;
import ru.sydatro.util.slp.SLProcess;

public class SLProcessFrame extends JFrame {

    public SLProcessFrame(SLProcess proc) {
        this(proc, "тестирование панели процессов #1");
    }
    
    public SLProcessFrame(SLProcess proc, String title) {
        super(title);
        if (proc instanceof CompositeSLProcess) {
            CompositeSLProcess cproc = (CompositeSLProcess)proc;
            SimpleCompositeSLProcessPanel cpp = new SimpleCompositeSLProcessPanel(cproc);
            setContentPane(cpp);   
            setSize(900, 900);
        } else {
            SLProcessPanel pp = new SLProcessPanel(proc);
            setContentPane(pp);
            setSize(800, 240);
        }
        // Closing any single frame exits the JVM, taking the other frames and any running
        // processes with it.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

}
