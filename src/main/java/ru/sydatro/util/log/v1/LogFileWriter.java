/*
 * Daemon thread that drains characters from a pipe connected to a PipedWriter and appends them to
 * a named file through a 16 KB buffered writer. A second daemon thread flushes that buffer
 * periodically, so data reaches the file without waiting for the buffer to fill. When the pipe
 * reports end of stream, the loop ends and both writers are closed.
 */
package ru.sydatro.util.log.v1;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedReader;
import java.io.PipedWriter;

import ru.sydatro.UnexpectedNestedException;

/**
 * Тред пишущий данные в лог-файл
 */
class LogFileWriter extends Thread {

    private final String fileName;
    private final PipedReader pr;

    LogFileWriter(ThreadGroup logFileWriters, String fileName,
            PipedWriter source) throws IOException {
        super(logFileWriters, "file writer for log-file " + fileName);
        setDaemon(true);
        this.fileName = fileName;
        // Connects to the source in the constructing thread, so a writer that is already connected
        // fails here with IOException before the thread starts.
        pr = new PipedReader(source);
    }

//============================================================ Overrided Thread
    public void run() {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            // The true argument appends to an existing file instead of truncating it.
            fw = new FileWriter(fileName, true);
            bw = new BufferedWriter(fw, 16 * 1024);
            // раз в 1-2 секунды будем флушить наш BufferedWriter
            new BufferedWriterFlusher(getThreadGroup(), bw,
                    "autoflusher for log-file writer for " + fileName).start();
            int ch;
            // read blocks until data arrives and returns -1 once the writing side has been closed
            // and the pipe is empty.
            while ((ch = pr.read()) != -1) {
                bw.write(ch);
            }
        } catch (InterruptedIOException ignored) {
            /* 
             * этого вообще не пожеидается на reader-е
             */
        } catch (IOException ex) {
            // Other I/O failures escape as an unchecked exception that ends this thread, and the
            // closing step below is then skipped.
            throw new UnexpectedNestedException(this,
                    "Error in file writer thread for file " + fileName, ex);
        }
        // Closing the buffered writer first pushes its remaining characters to the file.
        try {
            if (bw != null) {
                bw.close();
            }
            if (fw != null) {
                fw.close();
            }
        } catch (IOException ex) {
            throw new UnexpectedNestedException(this,
                    "Error in file writer thread for file " + fileName
                    + " while closing writers", ex);
        }
    }

}
