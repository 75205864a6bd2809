/*
 * Writes timestamped, numbered messages of three kinds to one log file, named by a base name plus
 * .lg, and keeps the latest lines in a LastMessagesBuffer. The file is opened lazily when the
 * first message arrives. archiveLog closes the file and, once it has grown past maxLogFileSize,
 * renames it with a timestamp suffix and .lga, so the next message starts a fresh file. The three
 * SimpleLogger views share this object's writer, counter and visID. A low-priority daemon thread
 * flushes the writer every four seconds.
 */
package ru.sydatro.util.log.v1;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Класс-помошник в создании файловых логгеров
 * начиная с определенного размера будет вести архивацию
 */
public class SimpleLoggers {

    private static final String LOG_EXT = ".lg";
    private static final String ARCH_LOG_EXT = ".lga";
    private final String fileName; // без расширения
    private final DateFormat timeStampFormatter;
    private final int maxLogFileSize;
    private final int logWiterBufferSize;
    private final LastMessagesBuffer lastMessages;
    private PrintWriter logWriter;
    private Logger[] myLoggers;
    private String visID;
    /**
     * Shared by all three kinds, so the numbers run through one sequence across them.
     */
    private int currMessageNum;

    public SimpleLoggers(
        String fileName, String timeStampFormat, int maxLogFileSize,
        int logWiterBufferSize, int lastMessagesBufferSize) {
        this.fileName           = fileName;
        this.timeStampFormatter = new SimpleDateFormat(timeStampFormat);
        this.maxLogFileSize     = maxLogFileSize;
        this.logWiterBufferSize = logWiterBufferSize;
        this.lastMessages       = new LastMessagesBuffer(lastMessagesBufferSize);
        this.logWriter          = null;
        this.currMessageNum     = 0;
        // With an empty visID, the kind letter is followed directly by #.
        this.visID              = "";

        // Starts one flushing thread per instance; it never stops on its own, but as a daemon it
        // does not keep the JVM alive.
        new LogFlusher().start();
    }

    public void archiveLog() {
        if (logWriter != null) {
            // Closing flushes the buffered lines, and clearing the field makes the next message
            // reopen the file.
            logWriter.close();
            logWriter = null;
        }
        File exLog = new File(fileName + LOG_EXT);
        // A missing file, or one no larger than the limit, stays in place and is appended to when
        // reopened. Example: with a limit of 1000, a file of 1500 bytes is renamed.
        if (exLog.exists() && exLog.length() > maxLogFileSize) {
            String fnSuff = timeStampFormatter.format(new Date());
            // Spaces, slashes, backslashes and colons from the time pattern become underscores, so
            // the suffix can be used in a file name.
            fnSuff = fnSuff.replace(' ', '_');
            fnSuff = fnSuff.replace('/', '_');
            fnSuff = fnSuff.replace('\\', '_');
            fnSuff = fnSuff.replace(':', '_');
            // Example: base name app and formatted suffix X give app.X.lga.
            File archLog = new File(fileName + '.' + fnSuff + ARCH_LOG_EXT);
            // A failed rename is only reported; the old file stays and keeps receiving lines.
            if (!exLog.renameTo(archLog)) {
                System.err.println("can not renane " + exLog + " to " + archLog);
            }
        }
    }

    private void ensureLogWriter() {
        if (logWriter == null) {
            try {
                // Append mode means a reopened file continues where it left off rather than being
                // truncated.
                FileWriter fw = new FileWriter(fileName + LOG_EXT, true);
                BufferedWriter bw = new BufferedWriter(fw, logWiterBufferSize);
                logWriter = new PrintWriter(bw);
            } catch (IOException ex) {
                // On failure logWriter stays null, so every later message tries the open again.
                System.err.println("unable to open logWriter:\n " + ex);
            }
        }
    }

    public SimpleLogger[] getLoggers() {
        if (myLoggers == null) {
            // Created once and cached; each view is bound to one kind constant.
            myLoggers = new Logger[]{
                new Logger(SimpleLogger.NORM_LOGGER_TYPE),
                new Logger(SimpleLogger.WARN_LOGGER_TYPE),
                new Logger(SimpleLogger.ERR_LOGGER_TYPE)
            };
        }
        return myLoggers;
    }

    public void setVisID(String newVisID) {
        this.visID = newVisID;
    }

    /**
     * Closes the writer and may archive the file; a later message reopens a log file.
     */
    public void done() {
        // финальная проверочка
        archiveLog();
    }

    public void message2Norm(Object mess) {
        ensureLogWriter();
        message(SimpleLogger.NORM_LOGGER_TYPE, mess);
    }

    public void message2Warn(Object mess) {
        ensureLogWriter();
        message(SimpleLogger.WARN_LOGGER_TYPE, mess);
    }

    public void message2Err(Object mess) {
        ensureLogWriter();
        message(SimpleLogger.ERR_LOGGER_TYPE, mess);
    }

    /**
     * Produces toString, a newline, and then the full stack trace, whose first line repeats that
     * toString.
     */
    private String trowable2Str(Throwable ex) {
        ensureLogWriter();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();
        return ex.toString()+'\n'+sw.toString();
    }

    private Object transformMessage(Object message) {
        if (message instanceof Throwable) {
            message = trowable2Str((Throwable) message);
        }
        return message;
    }

    public LastMessagesBuffer getLastMessagesBuffer() {
        return lastMessages;
    }

    private void message(int type, Object mess) {
        mess = transformMessage(mess);
        StringBuilder sb = new StringBuilder();
        // Example: visID srv on the eleventh message of the error kind gives the timestamp
        // followed by (Esrv#11): and then the text.
        sb.append(timeStampFormatter.format(new Date())).
            append(" (").append(SimpleLogger.LOGGER_TYPES[type]).
            append(visID).append('#').append(++currMessageNum).
            append("): ").append(mess);
        ensureLogWriter();
        String s = sb.toString();
        // A log file that could not be opened was reported by ensureLogWriter; the line is then
        // only buffered.
        if (logWriter != null)
            logWriter.println(s);
        lastMessages.addMessage(s);
    }

    /**
     * Per-kind view over the outer instance. The identifier can be changed only on SimpleLoggers
     * itself, so setVisID throws; close does nothing because the file belongs to SimpleLoggers.
     */
    private class Logger implements SimpleLogger {

        private final int type;

        private Logger(int type) {
            this.type = type;
        }

        public void setVisID(String newVisID) {
            throw new UnsupportedOperationException(
                "setVisID("+newVisID+")");
        }

        public void message(Object message) {
            SimpleLoggers.this.message(type, message);
        }

        public void close()  {
        }

    }

    private class LogFlusher extends Thread {

        private LogFlusher() {
            super("LogFlusher");
            setPriority(MIN_PRIORITY);
            setDaemon(true);
        }

 //============================================================= Overrided Thread 
        public void run() {
            for (;;) {
                try {
                    // Interrupts are ignored, so the loop keeps running until the JVM exits.
                    Thread.sleep(4000);
                } catch (InterruptedException ex) {
                    // nothing since it not utilized
                }
                // Reads the field once, so the null check and the flush use the same writer even
                // if archiveLog clears the field in the meantime.
                PrintWriter pw = logWriter;
                if (pw != null) {
                    pw.flush();
                }
            }
        }

    }

}
