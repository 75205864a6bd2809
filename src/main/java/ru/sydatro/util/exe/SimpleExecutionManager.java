/*
 * Keeps a cancelled flag that cancel sets and resume clears, while doContinue reports its inverse.
 * All three synchronize on the instance, so a change made in one thread is seen by the others.
 * Both setters also wake any threads waiting on this object's monitor.
 */
package ru.sydatro.util.exe;

public class SimpleExecutionManager implements ExecutionManager {

    protected boolean cancelled = false;

    public SimpleExecutionManager() {
    }

    /**
     * Passing true creates a manager that is already cancelled, so doContinue returns false until
     * resume is called.
     */
    public SimpleExecutionManager(boolean cancelValue) {
        cancelled = cancelValue;
    }

    public synchronized boolean doContinue() {
        return !cancelled;
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    public synchronized void resume() {
        cancelled = false;
        notifyAll();
    }

}
