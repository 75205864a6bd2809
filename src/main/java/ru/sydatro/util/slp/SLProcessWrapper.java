package ru.sydatro.util.slp;

/**
 * Базовый класс-обертка для {@link SLProcess}, которая хранит ссылку на
 * реализацию и делегирует ей вызовы всех методов интерфейса.
 */
public abstract class SLProcessWrapper implements SLProcess {

    /** Обертываемый процесс. */
    protected final SLProcess wrapped;

    /**
     * Создает обертку.
     * @param wrapped процесс для обертывания.
     */
    public SLProcessWrapper(SLProcess wrapped) {
        // Every method below dereferences wrapped, so it must be non-null before the first call.
        this.wrapped = wrapped;
    }

    /** Делегирует {@link #getLock()} обертываемому процессу {@link #wrapped}. */
    public Object getLock() {
        // Returns the wrapped process's lock, so code that synchronizes on the wrapper's getLock()
        // shares one monitor with the wrapped process.
        return wrapped.getLock();
    }


    /** Делегирует {@link #pushLock(Object)} обертываемому процессу {@link #wrapped}. */
    public void pushLock(Object lock) {
        wrapped.pushLock(lock);
    }


    /** Делегирует {@link #removeLock(Object)} обертываемому процессу {@link #wrapped}. */
    public void removeLock(Object lock) {
        wrapped.removeLock(lock);
    }

    /** Делегирует {@link #getName()} обертываемому процессу {@link #wrapped}. */
    public String getName() {
        return wrapped.getName();
    }



    /** Делегирует {@link #getDescription()} обертываемому процессу {@link #wrapped}. */
    public String getDescription() {
        return wrapped.getDescription();
    }

    /** Делегирует {@link #getMaximumProgress()} обертываемому процессу {@link #wrapped}. */
    public int getMaximumProgress() {
        return wrapped.getMaximumProgress();
    }

    /** Делегирует {@link #getCurrentProgress()} обертываемому процессу {@link #wrapped}. */
    public int getCurrentProgress() {
        return wrapped.getCurrentProgress();
    }

    /** Делегирует {@link #run()} обертываемому процессу {@link #wrapped}. */
    public void run() {
        // Execution, state and termination error all belong to the wrapped process; the wrapper
        // keeps no state of its own.
        wrapped.run();
    }

    /** Делегирует {@link #getRunnableState()} обертываемому процессу {@link #wrapped}. */
    public int getRunnableState() {
        return wrapped.getRunnableState();
    }

    /** Делегирует {@link #getTerminatedException()} обертываемому процессу {@link #wrapped}. */
    public Throwable getTerminatedException() {
        return wrapped.getTerminatedException();
    }

    /** Делегирует {@link #addProcessListener(SLProcessEventListener)} обертываемому процессу {@link #wrapped}. */
    public void addProcessListener(SLProcessEventListener listener) {
        // Listeners are attached to the wrapped process, and the wrapper keeps no listener list.
        // Removal must therefore go through the same wrapped process.
        wrapped.addProcessListener(listener);
    }

    /** Делегирует {@link #removeProcessListener(SLProcessEventListener)} обертываемому процессу {@link #wrapped}. */
    public void removeProcessListener(SLProcessEventListener listener) {
        wrapped.removeProcessListener(listener);
    }

    /** Делегирует {@link #setCancelled()} обертываемому процессу {@link #wrapped}. */
    public void setCancelled() {
        // Cancellation reaches the wrapped process directly; overriding classes that add cancel
        // logic should still call this.
        wrapped.setCancelled();
    }
}
