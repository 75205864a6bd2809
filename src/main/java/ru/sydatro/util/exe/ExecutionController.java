/*
 * Declares the doContinue query, with INFINITE as a shared controller whose answer is always true.
 */
package ru.sydatro.util.exe;

public interface ExecutionController {

    public ExecutionController INFINITE = new InfiniteExecutionController();

    public boolean doContinue();

}
