/*
 * Manual demo entry point: each test method generates processes, opens frames for them and then
 * starts them on background threads. The frames are built before execution starts, so each panel
 * is listening from the first event. main runs only the sequential composite test.
 */
package ru.sydatro.gui.swing.slp.test;

import ru.sydatro.util.slp.CompositeSLProcess;
import ru.sydatro.util.slp.SLProcess;

public class Tester {

    ProcessGenerator pg = new ProcessGenerator();
    ViewGenerator    vg = new ViewGenerator();
    ProcessesExecutor pe = new ProcessesExecutor();

    Tester() {
    }

    void testProcessesInOwnFrames() {
        // тестируем панель процессов в окне _________________________________________________
        SLProcess[] processes = pg.createRandomProcesses();
        // Opens up to 36 frames, one per random process; all of those processes then run one after
        // another on a single thread, printing a console trace.
        vg.createFrames4Processes(processes);
        pe.executeSequentally(processes, true);
    }

    void testCompositeDefault() {
        // тестируем панель составного процесса __________________________________
        SLProcess[] processes = pg.createRandomProcesses(7);
        CompositeSLProcess cp = pg.createComposite("композитный процесс - " + processes.length + " подпроцессов", processes);
        vg.createFrame4Process(cp);
        // The composite runs on a daemon thread, and its panels update through their own
        // listeners.
        pe.executeInOtherThread(cp);
    }

    void testCompositeSequental() {
        // тестируем панель SequentalCompositeSLProcess _____________________________________________
        SLProcess[] processes = pg.createRandomProcesses(7);
        CompositeSLProcess cp = pg.createSequentalCompositeSLProcess("композитный процесс - " + processes.length + " подпроцессов", processes);
        vg.createFrame4Process(cp);
        pe.executeInOtherThread(cp);
    }


    public static void main(String[] args) {
        Tester tester = new Tester();
        tester.testCompositeSequental();
    }

}
