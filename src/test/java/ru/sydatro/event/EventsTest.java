/*
 * Exercises the event Center with local, asynchronous, remote and exception-wrapping listeners.
 * The first test feeds UserUEvents into one Center and checks how each ListenerWEAdapter policy
 * reacts to a listener that always throws. The second test starts an RMI registry in this JVM and
 * binds a sample remote process. It checks that RegistryViewer lists the binding. It then checks
 * that events accepted by Center.rootCenter, and one sent through the remote center, reach remote
 * listeners, one of them through an every-other filter.
 */
package ru.sydatro.event;

import static org.junit.Assert.*;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.event.sample.IRemoteProcess;
import ru.sydatro.event.sample.RemoteProcessImpl;
import ru.sydatro.event.sample.SimpleRemoteListener;
import ru.sydatro.util.rmi.RegistryViewer;

public class EventsTest {

    /**
     * Records only UserUEvent messages, in a synchronized list so that it may be filled from a
     * thread other than the test's.
     */
    static class Recorder implements IListener {
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        public void acceptEvent(UEvent evt) {
            if (evt instanceof UserUEvent) messages.add(String.valueOf(evt.message));
        }
    }

    /**
     * Throws on every UserUEvent, so each ListenerWEAdapter wrapping it shows how its policy
     * handles a failing listener.
     */
    static final IListenerWithException FAILING = new IListenerWithException() {
        public void tryAcceptEvent(UEvent evt) throws Exception {
            if (evt instanceof UserUEvent) throw new Exception("fails");
        }
    };

    @Test
    public void centerWithLocalAsyncAndFailingListeners() throws Exception {
        Center c = new Center("test");
        Recorder local = new Recorder(), async = new Recorder();
        c.addListener(local);
        ListenerAsyncAdapter asyncAdapter = new ListenerAsyncAdapter(async);
        c.addListener(asyncAdapter);
        c.addListener(new ListenerWEAdapter(FAILING, ListenerWEAdapter.ON_EXCEPTION_KEEP_POLICY));
        c.addListener(new ListenerWEAdapter(FAILING, ListenerWEAdapter.ON_EXCEPTION_IGNORE_POLICY));
        c.addListener(new ListenerWEAdapter(FAILING, ListenerWEAdapter.ON_EXCEPTION_REMOVE_POLICY));
        assertEquals(5, c.getListenerCount());
        c.acceptEvent(new UserUEvent(this, "one"));
        // Of the five listeners only the REMOVE-policy adapter is dropped after its failure; the
        // KEEP and IGNORE adapters stay, giving 4.
        assertEquals(4, c.getListenerCount());
        c.acceptEvent(new UserUEvent(this, "two"));
        // The assertion on the async recorder relies on stop() having delivered both events queued
        // for it.
        asyncAdapter.stop();
        assertEquals(asList("one", "two"), local.messages);
        assertEquals(asList("one", "two"), async.messages);

        // With the RETHROW_WRAPPED policy, acceptEvent throws UnexpectedNestedException whose
        // nested exception is the listener's own.
        c.addListener(new ListenerWEAdapter(FAILING, ListenerWEAdapter.ON_EXCEPTION_RETHROW_WRAPPED_POLICY));
        try {
            c.acceptEvent(new UserUEvent(this, "three"));
            fail();
        } catch (UnexpectedNestedException ex) {
            assertEquals("fails", ex.getNested().getMessage());
        }
    }

    static List<String> asList(String... s) {
        return java.util.Arrays.asList(s);
    }

    /**
     * The counter advances only on UserUEvents: the 1st, 3rd, 5th pass and the 2nd, 4th are
     * dropped. In the remote test the four user events give "cv is 1" and "cv is 3"; "remote
     * event" is the fourth and is dropped.
     */
    static class EveryOther implements IEventsFilter {
        int i;
        public UEvent filterEvent(UEvent evt) {
            return evt instanceof UserUEvent && (i++) % 2 != 0 ? null : evt;
        }
    }

    @Test
    public void remoteListenersGetEventsOfExportedCenterAndRegistryLists() throws Exception {
        // Creates the registry on the standard RMI port inside this JVM; this throws if the port
        // is already taken.
        LocateRegistry.createRegistry(1099);
        Naming.rebind("rmi://localhost/RemoteProcess", new RemoteProcessImpl());

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped for a buffer so that RegistryViewer's listing can be searched, and
        // the finally block puts the original stream back.
        System.setOut(new PrintStream(buf, true));
        try {
            RegistryViewer.main(new String[] { "rmi://localhost:1099" });
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().contains("'//localhost:1099/RemoteProcess'"));

        IRemoteCenter remote = ((IRemoteProcess) Naming.lookup("rmi://localhost/RemoteProcess")).getProcessLog();
        Recorder plain = new Recorder(), filtered = new Recorder();
        ListenerRemoteAdapter plainAdapter = new ListenerRemoteAdapter(plain);
        ListenerRemoteAdapter filteredAdapter = new ListenerRemoteAdapter(filtered);
        remote.addListener(plainAdapter);
        remote.addListener(new EventsFilterAdapter(new ListenerWEAdapter(filteredAdapter, 2), new EveryOther()), filteredAdapter);
        // Events accepted locally by rootCenter are what the remote center passes on, as the
        // assertions on both recorders show.
        for (int i = 1; i <= 3; i++)
            Center.rootCenter.acceptEvent(new UserUEvent("server", "cv is " + i));
        remote.tryAcceptEvent(new UserUEvent("client", "remote event"));
        assertEquals(asList("cv is 1", "cv is 2", "cv is 3", "remote event"), plain.messages);
        assertEquals(asList("cv is 1", "cv is 3"), filtered.messages);

        // a window whose address is not bound stays ready to connect again
        if (System.getenv("DISPLAY") != null) {
            System.setProperty("java.awt.headless", "false");
            SimpleRemoteListener window = new SimpleRemoteListener("rmi://localhost/Absent");
            // The button is reached by position: the content pane's third component, then that
            // container's first child.
            assertEquals("соединиться", ((JButton) ((Container) window.getContentPane().getComponent(2)).getComponent(0)).getText());
            window.dispose();
        }
    }
}
