/*
 * Runs processes away from the caller's thread, either a whole array one after another on a single
 * new thread or one process on its own daemon thread. Both methods return as soon as the thread is
 * started.
 */
package ru.sydatro.gui.swing.slp.test;

import ru.sydatro.util.slp.AbstractSLProcess;
import ru.sydatro.util.slp.SLProcess;

public class ProcessesExecutor {
    
    public void executeSequentally(final SLProcess[] processes, final boolean withComments) {
        // This thread is not marked as a daemon, and each p.run() must return before the next
        // process starts.
        Thread t = new Thread(new Runnable() {
            public void run() {
                if(withComments) System.out.println(Thread.currentThread().getName()+" begin");
                for (int i = 0; i < processes.length; i++) {
                    SLProcess p = processes[i];
                    if(withComments) System.out.println("process "+p.getName()+" started");
                    p.run();
                    if(withComments) System.out.println("process "+p.getName()+" completed with status "+AbstractSLProcess.getRunnableStateName(p.getRunnableState()));
                } 
                if(withComments) System.out.println(Thread.currentThread().getName()+" done");
            }
        }, "sequental executor");
        t.start();
    }
    
    public void executeInOtherThread(SLProcess proc) {
        Thread t = new Thread(proc, "поток исполнения процесса "+proc.getName());
        // As a daemon, this thread does not by itself keep the JVM alive once all non-daemon
        // threads have ended.
        t.setDaemon(true);
        t.start();
    }
    
}
