package ru.sydatro.util.threads;

/**
 * Описывает поток, который может прервать работу по постороннему сигналу (например,
 * по истечении времени выполения).
 */
public class DiscontinousThread extends Thread {
    /**
     * Сигналит о том, что exception в данном потоке не было
     */
    protected static final Exception NOT_EXEPTION = new Exception();

    private Object monitor;
    protected final IThreadManagement factory;
    protected final IDiscontinousRunnable runnable;
    protected int status;
    /**
     * Holds the NOT_EXEPTION sentinel until process() catches a failure; getException maps the
     * sentinel back to null.
     */
    private Exception exception = NOT_EXEPTION;

    public DiscontinousThread(IThreadManagement factory, IDiscontinousRunnable runnable, Object monitor) {
        this.factory = factory;
        this.runnable = runnable;
        this.monitor = monitor;
        // The runnable hears STATUS_BEFORE_RUN from the constructor, on the creating thread,
        // before start() is called.
        changeStatus(IDiscontinousRunnable.STATUS_BEFORE_RUN, null);
    }

    /**
     * Runs under this object's lock, so a status change and its notification are serialized with
     * getStatus, isRunning and terminate.
     */
    protected synchronized void changeStatus(int newStatus, Object context) {
        IDiscontinousRunnable runnable = this.runnable;
        status = newStatus;
        runnable.acceptChangeStatus(newStatus, context);
    }

    private void process() {
        try {
            runnable.run();
            // Reached only when run() returns normally; a thrown exception sets
            // STATUS_EXCEPTION_OCC instead. Work stopped by terminate keeps its reason.
            synchronized (this) {
                if (status == IDiscontinousRunnable.STATUS_RUNNING)
                    changeStatus(IDiscontinousRunnable.STATUS_COMPLETED, null);
            }
        } catch (Exception ex) {
            exception = ex;
            changeStatus(IDiscontinousRunnable.STATUS_EXCEPTION_OCC, ex);
        }
    }

    public void run() {
        changeStatus(IDiscontinousRunnable.STATUS_RUNNING, null);
        process();
        // Wakes callers blocked in wait4Completion or doTerminate once the work has ended,
        // whatever the outcome.
        synchronized (monitor) {
            monitor.notifyAll();
        }
    }

    /**
     * @return текущий статус (см. константы в IDiscontinousRunnable)
     */
    public synchronized int getStatus() {
        return status;
    }

    /**
     * Возвращает exception, произошедший во время процессинга, либо null, если такого не было
     * @return exception, произошедший во время процессинга
     */
    public Exception getException() {
        synchronized (exception) {
            if (exception != NOT_EXEPTION)
                return exception;
            return null;
        }
    }

    /**
     * Waits without this thread's lock, so the work can record that it ended.
     */
    protected int doTerminate(int reason, Object context, int delayAfterSignal) {
        if (isAlive()) {
            // The reason is passed to the runnable first, so it can stop itself within
            // delayAfterSignal ms.
            changeStatus(reason, context);
            synchronized (monitor) {
                try { if (isAlive()) monitor.wait(delayAfterSignal); } catch (InterruptedException ex) {}
            }
            // factory.kill is called only when the thread outlives that grace period.
            if (isAlive())
                factory.kill(this);
        }
        return getStatus();
    }

    /**
     * @return true поток выполняет работу, false, если работа уже закончена
     */
    public synchronized boolean isRunning() {
        return status == IDiscontinousRunnable.STATUS_RUNNING;
    }

    /**
     * Вызывает безусловное прекращение выполнения потока.
     * @param reason STATUS_TIME_EXPIRED - зафиксировать, что работа потока прервана по времени; STATUS_USER_INTERRUPTED - завершено по команде
     * @param delayAfterSignal время ожидать после отправки сигнала о прекращении работы
     * @return текущий статус
     * @throws IllegalArgumentException в качесте reason передана не STATUS_TIME_EXPIRED и не STATUS_USER_INTERRUPTED
     */
    public int terminate(int reason, Object context, int delayAfterSignal) {
        synchronized (this) {
            if (!isRunning())
                return status;
            // Only the two termination reasons are accepted; another value throws, but only while
            // the thread is running.
            if (reason != IDiscontinousRunnable.STATUS_TIME_EXPIRED && reason != IDiscontinousRunnable.STATUS_USER_INTERRUPTED)
                throw new IllegalArgumentException("reason=" + reason);
        }
        return doTerminate(reason, context, delayAfterSignal);
    }

    /**
     * Ожидание завершения работы потока, но не дольше указанного времени
     * @param timeLimit предел времени ожидания в мсек
     * @return статус работы потока
     */
    public int wait4Completion(long timeLimit) {
        // A thread that is started or running is waited for, without this thread's lock, so the
        // work can record that it ended; otherwise the current status is returned at once.
        final long end = System.currentTimeMillis() + timeLimit;
        synchronized (monitor) {
            for (long left = timeLimit; left > 0 && isWorking(); left = end - System.currentTimeMillis())
                try { monitor.wait(left); } catch (InterruptedException ex) { break; }
        }
        return getStatus();
    }

    private synchronized boolean isWorking() {
        return status == IDiscontinousRunnable.STATUS_BEFORE_RUN || status == IDiscontinousRunnable.STATUS_RUNNING;
    }
}
