/*
 * Joins the doContinue query and the cancel operation in one type, with no members of its own.
 */
package ru.sydatro.util.exe;

public interface ExecutionManager extends
        ExecutionController, ExecutionCanceller {

}
