/*
 * Formats each message as a timestamped line that carries the caller identifier and a running
 * number, and prints it to a PrintWriter. Static helpers build one logger per kind in LOGGER_TYPES
 * and send each kind to the console or to a file. A file target is fed through a pipe to a
 * LogFileWriter thread, and a separate thread flushes the buffer. A logger writes a begin marker
 * when constructed and an end marker on close, then either closes or only flushes its writer.
 */
package ru.sydatro.util.log.v1;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PipedWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Reusable messages logger
 * 
 */
public class SimpleLoggerImpl implements SimpleLogger {

    /**
     * May be shared by several loggers when createPrintWriters4Files maps more than one kind to
     * the same file name.
     */
    protected final PrintWriter out;
    protected String visID;
    /**
     * Reused for each message and emptied after the line is printed.
     */
    protected final StringBuilder strBuffer;
    protected final DateFormat timeStampFormatter;
    /**
     * When false, close only flushes, which leaves a shared stream such as System.out open.
     */
    private final boolean closeWriter;

    public static SimpleLogger[] createDefaultLoggers(String visID,
            String timeStampFormat) {
        // Normal messages go to System.out, warnings and errors to System.err, each line flushed;
        // close() never closes these streams.
        return createLoggers(visID, timeStampFormat,
                new PrintWriter[]{new PrintWriter(System.out, true), new PrintWriter(System.err, true), new PrintWriter(System.err, true)},
                new boolean[]{false, false, false});
    }

    /**
     * writers and closeWriters need an entry for each index of LOGGER_TYPES (three), ordered by
     * logger kind; shorter arrays throw ArrayIndexOutOfBoundsException.
     */
    public static SimpleLogger[] createLoggers(String visID,
            String timeStampFormat, PrintWriter[] writers, boolean[] closeWriters) {
        SimpleLogger[] ret = new SimpleLogger[LOGGER_TYPES.length];
        for (int i = 0; i < LOGGER_TYPES.length; i++) {
            ret[i] = new SimpleLoggerImpl(visID, writers[i], timeStampFormat, i, closeWriters[i]);
        }
        return ret;
    }

    /**
     * Closes the loggers in order; an IOException from one of them stops the loop, so the
     * remaining loggers are not closed.
     */
    public static void closeLoggers(SimpleLogger[] loggers) throws IOException {
        for (int i = 0; i < loggers.length; i++) {
            loggers[i].close();
        }
    }

    /**
     * По имеющемуся набору имен файлов создает printWriter-ы
     */
    public static PrintWriter[] createPrintWriters4Files(String[] fileNames,
            ThreadGroup logThreadGroup) throws IOException {
        // Duplicate names are collapsed first, so each distinct name gets exactly one writer, and
        // for a file one pair of threads. Slots with the same name then share that writer.
        // Example: with a.log, cerr, a.log two writers are created, and slots 0 and 2 hold the
        // same one.
        Set logFilesSet = new HashSet(Arrays.asList(fileNames));
        Map logPrintWriters = new HashMap(logFilesSet.size());
        Iterator it = logFilesSet.iterator();
        while (it.hasNext()) {
            String logFile = (String) it.next();
            logPrintWriters.put(logFile, createLogWriter(logFile, logThreadGroup));
        }
        PrintWriter[] ret = new PrintWriter[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            ret[i] = (PrintWriter) logPrintWriters.get(fileNames[i]);
        }
        return ret;
    }

    private static final PrintWriter createLogWriter(String fileName,
            ThreadGroup bufferFlushers) throws IOException {
        // The names cout and cerr select autoflushing console writers instead of files.
        if (fileName.equals("cout")) {
            return new PrintWriter(System.out, true);
        } else if (fileName.equals("cerr")) {
            return new PrintWriter(System.err, true);
        } else {
            // The data path runs from the PrintWriter through a 16 KB BufferedWriter into the
            // pipe, then to LogFileWriter, which appends to the file. The flusher pushes the
            // buffer into the pipe every one to two seconds.
            PipedWriter pw = new PipedWriter();
            BufferedWriter bw = new BufferedWriter(pw, 16 * 1024);
            new BufferedWriterFlusher(bufferFlushers, bw,
                    "autoflusher for log-file " + fileName).start();
            new LogFileWriter(bufferFlushers, fileName, pw).start();
            // This PrintWriter does not autoflush, so output depends on the flusher thread or on
            // close.
            return new PrintWriter(bw);
        }
    }

    /**
     * Initialized before the constructor body runs, so the begin marker gets number 1 and later
     * messages, including the end marker, count on from there.
     */
    protected int currMessageNum = 0;

    public SimpleLoggerImpl(String visID, PrintWriter out,
            String timeStampFormat, int loggerType, boolean closeWriter) {
        this.out = out;
        this.closeWriter = closeWriter;
        strBuffer = new StringBuilder(4095);
        this.visID = visID;
        // SimpleDateFormat throws IllegalArgumentException here for an invalid pattern.
        timeStampFormatter = new SimpleDateFormat(timeStampFormat);
        // Must come after out, visID and the formatter are set, because it already writes the
        // first line.
        beginLogMessage();
    }

    private final void cleanBuff() {
        // Passing Integer.MAX_VALUE as the end clears the whole builder, because delete clamps the
        // end to the current length.
        strBuffer.delete(0, Integer.MAX_VALUE);
    }

    private final void prepareMessage() {
        // Example: with visID app on the third message the prefix is the timestamp followed by
        // (app#3): and the text comes after it.
        strBuffer.append(timeStampFormatter.format(
                new Date(System.currentTimeMillis()))).append(" (").append(visID)
                .append('#').append(++currMessageNum).append("): ");
    }

    public void setVisID(String newVisID) {
        this.visID = newVisID;
    }

    public void message(Object msg) {
        prepareMessage();
        // append(Object) writes the text null when the message is null.
        strBuffer.append(msg);
        out.println(strBuffer.toString());
        cleanBuff();
    }

    private void beginLogMessage() {
        message("------------------------------------------------------------ begin");
    }

    protected void endLogMessage() {
        message("-------------------------------------------------------------- end");
    }

    /**
     * Subclasses can override this to choose which writer close flushes or closes.
     */
    protected Writer getWriter() {
        return out;
    }

    public void close() throws IOException {
        endLogMessage();
        if (closeWriter) {
            // Closing the PrintWriter closes the chain beneath it; for a file this closes the
            // pipe, and LogFileWriter then reaches end of stream.
            getWriter().close();
        } else {
            getWriter().flush();
        }
    }

}
