/*
 * Resolver where a state shared by every child wins; otherwise the result is RUNNING while any
 * child runs, and BEFORE_RUN in every other mix.
 */
package ru.sydatro.util.slp;

public class DefaultRunnStateResolver implements CompositeSLProcessRunnStateResolver {

    private static DefaultRunnStateResolver instance;

    public int getCompositeSLProcessRunnState(ProcessesRunnStatesMap runnStatesMap) {
        // For example, one COMPLETED and one BEFORE_RUN child give BEFORE_RUN, and no children at
        // all also give BEFORE_RUN.
        int ret = runnStatesMap.getSoleRunnState();
        if( ret == -1 ) {
            ret = runnStatesMap.haveAnyRunnState(SLProcess.RUNNABLE_STATE_RUNNING) ? SLProcess.RUNNABLE_STATE_RUNNING : SLProcess.RUNNABLE_STATE_BEFORE_RUN;
        }
        return ret;
    }

    /**
     * Возвращает синглетон
     */
    public static synchronized DefaultRunnStateResolver get() {
        if( instance == null ) {
            instance = new DefaultRunnStateResolver();
        }
        return instance;
    }

    private DefaultRunnStateResolver() {
        
    }
    
}
