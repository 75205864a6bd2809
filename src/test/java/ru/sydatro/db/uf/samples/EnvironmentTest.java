/*
 * Starts one Environment for all tests, with a temporary user home and a counting plugin named
 * through a system property. The tests then check the JDBC sample's printed rows, that the plugin
 * was built once, that a profile property is persisted, and that the statement sniffer shows a
 * statement opened on an environment connection.
 */
package ru.sydatro.db.uf.samples;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.db.uf.samples.env.Environment;
import ru.sydatro.env.ApplDirUtils;
import ru.sydatro.env.ApplicationEnvironment;
import ru.sydatro.gui.swing.sql.OpenedStatementsSniffer;

public class EnvironmentTest {

    /**
     * Counts constructions in a static field, so the tests can see how many times the environment
     * created the plugin from its class name.
     */
    public static class CountingPlugin implements ApplicationEnvironment.Plugin {
        static int created;
        public CountingPlugin() { created++; }
    }

    static Environment env;

    @BeforeClass
    public static void createEnvironment() throws Exception {
        // A temporary home keeps profile files written by these tests away from the real user
        // directory.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        System.setProperty("ru.sydatro.env.plugins", CountingPlugin.class.getName());
        env = Environment.get();
    }

    @Test
    public void jdbcSamplePrintsMatchingOrdItemRows() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Captures standard output while the sample runs; the finally block restores it even if
        // main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            JDBCSample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        assertTrue(s, s.contains("2 selected:\ncolumnsData=[1, 115, 1, 10]\ncolumnsData=[4, 115, 1, 40]\n"));
        assertTrue(s, s.endsWith("JDBCSample done.\n"));
    }

    @Test
    public void pluginStartedAndUserProfileKept() throws Exception {
        // The plugin named in the property must have been built exactly once.
        assertEquals(1, CountingPlugin.created);
        assertEquals(1, env.getPlugins().size());
        env.getApplDirUtils().setProfileProperty(ApplDirUtils.LOOK_AND_FEEL_PROP_NAME, "metal");
        // A fresh ApplDirUtils for the same application reads the value back, so it was stored in
        // the profile and not only held in memory.
        ApplDirUtils again = new ApplDirUtils(env.getFullApplicationName());
        assertEquals("metal", again.getProfileProperty(ApplDirUtils.LOOK_AND_FEEL_PROP_NAME));
    }

    @Test
    public void statementsViewerListsStatementOfEnvironmentConnection() throws Exception {
        PredefinedConnection conn = env.getConnection("viewed");
        OpenedStatementsSniffer sniffer = OpenedStatementsSniffer.createOpenedStatementsSniffer();
        // Polls up to 100 times at 20 ms, about 2 s, until the sniffer lists a connection.
        for (int i = 0; i < 100 && sniffer.getConnsTableModel().getRowCount() == 0; i++)
            Thread.sleep(20);
        assertEquals(1, sniffer.getConnsTableModel().getRowCount());
        PlainDocument doc = sniffer.getConnOpenedStatementsDoc(conn);
        conn.getStatementsPool().addStatement("viewed_PS", "select 1 from dual");
        conn.getStatementsPool().openStatement("viewed_PS");
        // Empty tasks run through invokeAndWait make the test wait until document updates queued
        // earlier on the event thread have been applied.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(doc.getText(0, doc.getLength()).contains("select 1 from dual"));
        // Drops the named connection opened at the start of this test.
        env.dropConnection("viewed");
    }
}
