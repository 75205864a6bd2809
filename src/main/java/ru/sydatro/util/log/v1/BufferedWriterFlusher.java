package ru.sydatro.util.log.v1;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Реализация нитки, которая периодически вызывает flush для
 * буфферизованных писателей (каждые 1-2 секунды)
 */
class BufferedWriterFlusher extends Thread {

    private final BufferedWriter bw;
    private final int sleepTime;

    BufferedWriterFlusher(ThreadGroup tg, BufferedWriter bw, String name) {
        super(tg, name);
        this.bw = bw;
        // Period is 1000 to 1999 ms, so flushers started together don't all flush at the same
        // moment.
        sleepTime = 1000 + (int) (Math.random() * 1000);
        // Daemon, so it never keeps the JVM alive.
        setDaemon(true);
    }

//============================================================ Overrided Thread
    public void run() {
        // An interrupt ends the loop, and so does a failed flush: the writer is closed, as after
        // its logger is closed, and there is nothing more to flush.
        for (;;)try {
            sleep(sleepTime);
            try {
                bw.flush();
            } catch (IOException ex) {
                return;
            }
        } catch (InterruptedException ex) {
            return;
        }
    }

}
