/*
 * Resolver that favours failure: a state shared by every child wins; otherwise any BROKEN child
 * makes the result BROKEN, then any CANCELLED child makes it CANCELLED, and every remaining mix
 * counts as RUNNING. The single instance is created lazily under the class lock.
 */
package ru.sydatro.util.slp;

public class PessimisticRunnStateResolver implements CompositeSLProcessRunnStateResolver {

    private static PessimisticRunnStateResolver instance;

    public int getCompositeSLProcessRunnState(ProcessesRunnStatesMap runnStatesMap) {
        // For example, COMPLETED plus BROKEN gives BROKEN, COMPLETED plus PAUSED gives RUNNING,
        // and an empty map gives RUNNING.
        int ret = runnStatesMap.getSoleRunnState();
        if( ret == -1 ) {
            if( runnStatesMap.haveAnyRunnState(SLProcess.RUNNABLE_STATE_BROKEN) ) {
                ret = SLProcess.RUNNABLE_STATE_BROKEN;
            }
            else if( runnStatesMap.haveAnyRunnState(SLProcess.RUNNABLE_STATE_CANCELLED) ) {
                ret = SLProcess.RUNNABLE_STATE_CANCELLED;
            }
            else {
                ret = SLProcess.RUNNABLE_STATE_RUNNING;
            }
        }
        return ret;
    }

    /**
     * Возвращает синглетон
     */
    public static synchronized PessimisticRunnStateResolver get() {
        if( instance == null ) {
            instance = new PessimisticRunnStateResolver();
        }
        return instance;
    }

    private PessimisticRunnStateResolver() {

    }

}
