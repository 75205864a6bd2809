/*
 * Strategy turning the children's grouped runnable states into one composite state.
 */
package ru.sydatro.util.slp;

public interface CompositeSLProcessRunnStateResolver {

    public int getCompositeSLProcessRunnState(ProcessesRunnStatesMap runnStatesMap);

}
