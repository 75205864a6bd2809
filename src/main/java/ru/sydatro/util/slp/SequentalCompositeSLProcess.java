package ru.sydatro.util.slp;

import java.util.Collection;

/**
 * Композитный процесс, который последовательно запускает дочерние процессы
 * и дожидается каждый из них.
 * <p>
 * Переходит к следующему дочернему процессу, только если предыдущий завершился
 * в состоянии {@code 2}; по окончании работы отменяет оставшиеся дочерние процессы.
 */
public class SequentalCompositeSLProcess extends AbstractCompositeSLProcess {

    /** Индекс текущего выполняемого процесса (синхронизировать по {@code getLock()}).
     * @see #getCurrProcessIndex() */
    private int currProcessIndex;

    /** Флаг, что дочерние процессы были отменены. */
    private boolean remeinderCancelled;

    /**
     * Флаг, что данный процесс начал отменяться.
     */
    private boolean cancelling;

    /**
     * Создает последовательный композитный процесс.
     * @param name имя процесса.
     * @param subProcesses дочерние процессы.
     * @see SequentalCompositeSLProcess
     */
    public SequentalCompositeSLProcess(String name, Collection subProcesses) {
        super(name, subProcesses, PessimisticRunnStateResolver.get());
    }

    /** Сдвигает индекс текущего процесса на следующий ({@link #currProcessIndex}++). */
    private void incCurrProcessIndex() {
        // The index is read and written under getLock(), so other threads see the current value.
        synchronized (getLock()) {
            currProcessIndex++;
        }
    }

    /** Возвращает индекс текущего процесса. */
    private int getCurrProcessIndex() {
        synchronized (getLock()) {
            return currProcessIndex;
        }
    }

    /**
     * Отменяет все выполняющиеся дочерние процессы (см. {@link AbstractSLProcess#cancelIfRunning(SLProcess)})
     * и отмечает это в {@link #remeinderCancelled}.
     */
    private void cancelRemainder() {
        // The flag makes the body run at most once, because both the end of actualRun and
        // setCancelled call this method, possibly on two threads, so it is tested and set under the lock.
        synchronized (getLock()) {
            if (remeinderCancelled)
                return;
            remeinderCancelled = true;
        }
        SLProcess[] subProcesses = getSubProcesses();
        for (int i = 0; i < subProcesses.length; i++)
            AbstractSLProcess.cancelIfRunning(subProcesses[i]);
    }

    protected void actualRun() throws Exception {
        SLProcess[] subProcesses = getSubProcesses();
        // A child is started only while this process is running, the index is in range, and
        // that child has not run yet. A child that was already started stops the loop.
        while (getRunnableState() == RUNNABLE_STATE_RUNNING
                && getCurrProcessIndex() < subProcesses.length
                && subProcesses[getCurrProcessIndex()].getRunnableState() == RUNNABLE_STATE_BEFORE_RUN) {
            int ind = getCurrProcessIndex();
            // The child's state is checked again because it may change between the loop test and
            // here.
            if (subProcesses[ind].getRunnableState() == RUNNABLE_STATE_BEFORE_RUN)
                subProcesses[ind].run();

            // After a child returns, stop if cancelling began, this process was cancelled, or
            // the index ran past the end.
            if (cancelling || getRunnableState() == RUNNABLE_STATE_CANCELLED
                    || getCurrProcessIndex() >= subProcesses.length)
                break;

            // дальше идем, только если дочерний процесс завершился в состоянии 2
            if (subProcesses[getCurrProcessIndex()].getRunnableState() != RUNNABLE_STATE_COMPLETED) {
                // The index still advances before the break, so it points past the child that
                // did not complete.
                incCurrProcessIndex();
                break;
            }
            incCurrProcessIndex();
        }
        // This runs whichever way the loop ended, so children that are still running are
        // cancelled.
        cancelRemainder();
    }

    public void setCancelled() {
        // The flag is set first so that actualRun, once the current child returns, sees it and
        // does not start the next child.
        cancelling = true;
        cancelRemainder();
        super.setCancelled();
    }

}
