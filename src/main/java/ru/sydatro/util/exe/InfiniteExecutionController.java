/*
 * Package-private controller whose doContinue always returns true; other packages reach it only
 * through ExecutionController.INFINITE.
 */
package ru.sydatro.util.exe;

class InfiniteExecutionController implements ExecutionController {

    public boolean doContinue() {
        return true;
    }

}
