/*
 * Contract for a process made of child processes: children can be listed, added and removed, and
 * registered listeners are told of each addition or removal together with the child concerned.
 */
package ru.sydatro.util.slp;

public interface CompositeSLProcess extends SLProcess {

    public SLProcess[] getSubProcesses();

    public interface SubProcessesManipulationListener {
        public void notifySubProcessManipulation(SLProcess subProc, boolean added);
    }

    public void removeSubProcessesManipulationListener(CompositeSLProcess.SubProcessesManipulationListener l);

    public void addSubProcessesManipulationListener(CompositeSLProcess.SubProcessesManipulationListener l);

    public void addSubProcess(SLProcess p);

    public void removeSubProcess(SLProcess p);

}
