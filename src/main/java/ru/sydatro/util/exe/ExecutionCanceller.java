/*
 * Declares one no-argument cancel operation, which SimpleExecutionManager implements by making
 * doContinue return false.
 */
package ru.sydatro.util.exe;

public interface ExecutionCanceller {

    public void cancel();

}
