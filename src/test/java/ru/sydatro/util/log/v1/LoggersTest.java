/*
 * Tests two ways of making loggers. SimpleLoggers writes under a temporary directory and, after
 * done, leaves exactly one file with the .lga suffix while keeping recent messages in a buffer.
 * The console loggers and the loggers built on named writers are checked by sending System.out and
 * System.err to byte buffers meanwhile, restored in finally.
 */
package ru.sydatro.util.log.v1;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.Test;

public class LoggersTest {

    @Test
    public void fileLoggerWritesAndArchivesAndConsoleLoggersAppear() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        // Base path app inside the temporary directory and an HH:mm:ss time pattern. The returned
        // array is indexed by the NORM, WARN and ERR type constants.
        SimpleLoggers sl = new SimpleLoggers(new File(dir, "app").getPath(), "HH:mm:ss", 100, 1024, 10);
        SimpleLogger[] file = sl.getLoggers();
        file[SimpleLogger.NORM_LOGGER_TYPE].message("first line of the log");
        file[SimpleLogger.WARN_LOGGER_TYPE].message("second line of the log");
        file[SimpleLogger.ERR_LOGGER_TYPE].message("third line of the log");
        // done has to run before the directory is listed, since exactly one archive is expected to
        // exist afterwards.
        sl.done();
        File[] archived = dir.listFiles((d, n) -> n.endsWith(".lga"));
        assertEquals(1, archived.length);
        String text = new String(Files.readAllBytes(archived[0].toPath()));
        assertTrue(text, text.contains("(W#2): second line of the log"));
        assertTrue(sl.getLastMessagesBuffer().toString().contains("third line"));

        // Saved first so that finally can restore both streams even if a logger call throws.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream(), errBuf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBuf));
        System.setErr(new PrintStream(errBuf));
        try {
            SimpleLogger[] console = SimpleLoggerImpl.createDefaultLoggers("con", "HH:mm:ss");
            console[0].message("to out");
            console[2].message("to err");
            // The name cout selects standard output, and the path selects a file; the assertions
            // on outBuf and piped.log depend on this.
            PrintWriter[] named = SimpleLoggerImpl.createPrintWriters4Files(new String[] { "cout", new File(dir, "piped.log").getPath() }, new ThreadGroup("log"));
            // Three slots, the last two sharing the file writer, each with its own boolean flag.
            SimpleLogger[] byName = SimpleLoggerImpl.createLoggers("named", "HH:mm:ss", new PrintWriter[] { named[0], named[1], named[1] }, new boolean[] { false, true, false });
            byName[0].message("to cout");
            byName[1].message("to the piped file");
            byName[1].close();
            // The pause comes before the streams are restored and the files read, so output still
            // pending can reach outBuf, errBuf and piped.log.
            Thread.sleep(2500);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(outBuf.toString(), outBuf.toString().contains("(con#2): to out"));
        assertTrue(outBuf.toString(), outBuf.toString().contains("(named#2): to cout"));
        assertTrue(errBuf.toString(), errBuf.toString().contains("(con#2): to err"));
        // A stack trace printed while logging would land in errBuf, so this fails if one appears.
        assertFalse(errBuf.toString(), errBuf.toString().contains("Exception"));
        String piped = new String(Files.readAllBytes(new File(dir, "piped.log").toPath()));
        assertTrue(piped, piped.contains("(named#2): to the piped file"));
    }
}
