/*
 * Checks a set of small helpers. It runs a time-limited task, both past and within its limit. It
 * runs sample main classes in separate JVMs and checks what they print. It checks that the
 * instance factory reuses instances and reports each failure case, and it exercises the nested
 * exception, accumulator, clone and print-stream interceptor helpers.
 */
package ru.sydatro;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.sydatro.event.interceptors.PrintStreamThrowableInterceptor;
import ru.sydatro.reflect.UniqueInstancesFactory;
import ru.sydatro.util.threads.DiscontinousThread;
import ru.sydatro.util.threads.IDiscontinousRunnable;
import ru.sydatro.util.threads.IThreadManagement;
import ru.sydatro.util.threads.ThreadUtils;

public class ToolsTest {

    /**
     * Thread management handed to ThreadUtils: create wraps the runnable in a DiscontinousThread,
     * and kill interrupts it.
     */
    static final IThreadManagement THREADS = new IThreadManagement() {
        public DiscontinousThread create(IDiscontinousRunnable impl) {
            return new DiscontinousThread(this, impl, new Object());
        }
        public void kill(DiscontinousThread thread) {
            thread.interrupt();
        }
    };

    /**
     * Busy task that runs until its duration has passed or until it is told its time has expired.
     * stop is volatile, so the working thread sees a flag that another thread set.
     */
    static class Work implements IDiscontinousRunnable {
        final long duration;
        volatile boolean stop;
        Work(long duration) { this.duration = duration; }
        public void run() {
            // Thread.yield keeps the busy wait from holding the processor between clock checks.
            for (long end = System.currentTimeMillis() + duration; !stop && System.currentTimeMillis() < end;)
                Thread.yield();
        }
        public void acceptChangeStatus(int reason, Object context) {
            if (reason == STATUS_TIME_EXPIRED) stop = true;
        }
    }

    @Test
    public void timeLimitTellsTimeOutFromCompletion() throws Exception {
        // Long.MAX_VALUE / 2, about 4.6e18 ms, plus the current time, about 1.7e12, stays below
        // Long.MAX_VALUE of about 9.2e18. The end time therefore cannot overflow, and the loop
        // only ends through stop.
        Work endless = new Work(Long.MAX_VALUE / 2);
        long start = System.currentTimeMillis();
        // With a 300 ms limit the endless task must end as STATUS_TIME_EXPIRED.
        assertEquals(IDiscontinousRunnable.STATUS_TIME_EXPIRED, ThreadUtils.runWithTimeLimit(THREADS, endless, 300));
        // Proves the task was told of the expiry through acceptChangeStatus, not just abandoned.
        assertTrue(endless.stop);
        // Under 2000 ms shows the call returned soon after the limit instead of waiting on the
        // task.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // A 50 ms task inside a 5000 ms limit must report STATUS_COMPLETED.
        assertEquals(IDiscontinousRunnable.STATUS_COMPLETED, ThreadUtils.runWithTimeLimit(THREADS, new Work(50), 5000));
    }

    /** Runs a sample's main in a JVM of its own, as its users do, and gives its output. */
    static String output(String mainClass) throws Exception {
        // Starts the same java binary with the test's class path. Merging stderr into stdout puts
        // any stack trace in the returned text and leaves only one stream to drain.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), mainClass).redirectErrorStream(true).start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Reading to the end before waitFor keeps the child from blocking on a full output pipe.
        for (int c; (c = p.getInputStream().read()) != -1;)
            buf.write(c);
        // A non-zero exit code fails the test before the output is checked.
        assertEquals(0, p.waitFor());
        return buf.toString();
    }

    @Test
    public void consoleSamplesPrintTheirResults() throws Exception {
        String t = output("ru.sydatro.event.sample.T");
        // The limit -1 keeps trailing empty pieces, so pieces minus one is the count of
        // occurrences: "xPyP" split on "P" gives "x", "y" and "", hence 2. Without -1, text ending
        // in the marker would count one short.
        assertEquals(8, t.split("Privet World", -1).length - 1);
        String same = output("ru.sydatro.reflect.util.SameMethodsFinder");
        // The output is passed as the message so a failure shows what the sample printed.
        assertTrue(same, same.startsWith("[javax.swing.Scrollable, javax.accessibility.Accessible]"));
        assertTrue(same, same.contains("public java.awt.Dimension getPreferredScrollableViewportSize()"));
        assertEquals("l=[1]\n", output("ru.sydatro.util.colls.CollsUtils"));
    }

    /**
     * Fixtures for the factory: B needs an A, Two has two public constructors, NeedsTwo needs a
     * Two, Prim needs an int, and C1 and C2 need each other.
     */
    public static class A { }
    public static class B { public final A a; public B(A a) { this.a = a; } }
    public static class Two { public Two() { } public Two(A a) { } }
    public static class Prim { public Prim(int i) { } }
    public static class NeedsTwo { public NeedsTwo(Two t) { } }
    public static class C1 { public C1(C2 c) { } }
    public static class C2 { public C2(C1 c) { } }

    @Test
    public void uniqueInstancesAndErrorPaths() throws Exception {
        UniqueInstancesFactory f = new UniqueInstancesFactory();
        // Asking twice for B gives the same object, and the A inside it is the instance the
        // factory hands out for A.
        B b = (B) f.getInstance(B.class);
        assertSame(b, f.getInstance(B.class));
        assertSame(b.a, f.getInstance(A.class));
        try {
            f.getInstance(NeedsTwo.class);
            fail();
        } catch (UniqueInstancesFactory.AmbiguousConstructor ex) { }
        try {
            f.getInstance(Prim.class);
            fail();
        } catch (UniqueInstancesFactory.PrimitiveArgument ex) { }
        // Asking for NeedsTwo a second time must fail the same way, so the earlier failure left
        // nothing behind that changes the outcome.
        try {
            f.getInstance(NeedsTwo.class);
            fail();
        } catch (UniqueInstancesFactory.AmbiguousConstructor ex) { }
        try {
            f.getInstance(C1.class);
            fail();
        } catch (UniqueInstancesFactory.InfiniteRecursiveCreationError ex) {
            // The message ends with the creation chain, each class in Class.toString form, such as
            // "[class ...$C1, class ...$C2]".
            assertTrue(ex.toString(), ex.toString().endsWith("[" + C1.class + ", " + C2.class + "]"));
        }
        // After all the failures the same factory still builds A, and a fresh factory builds B
        // from scratch.
        assertNotNull(f.getInstance(A.class));
        assertTrue(new UniqueInstancesFactory().getInstance(B.class) instanceof B);
    }

    @Test
    public void exceptionsAndObjectHelpers() {
        Exception root = new IllegalStateException("root");
        UnexpectedNestedException outer = new UnexpectedNestedException(this, "outer", new UnexpectedNestedException(this, "inner", root));
        // unnest goes through both wrappers to the innermost cause.
        assertSame(root, outer.unnest());
        String text = new UnexpectedNestedException(this, "reading", new java.io.IOException("disk full")).toString();
        // The text form names the nested exception after ", NESTED: " and follows it with " at:".
        assertTrue(text, text.contains(", NESTED: java.io.IOException: disk full at:"));

        ExceptionsAccumulator acc = new ExceptionsAccumulator();
        // With nothing accumulated, throwAsNested returns without throwing.
        acc.throwAsNested(this, "nothing");
        acc.add(root);
        acc.add(new RuntimeException("second"));
        try {
            acc.throwAsNested(this, "two");
            fail();
        } catch (UnexpectedNestedException ex) {
            // With two exceptions added, the nested exception lists them numbered, the second as
            // "number 2:".
            assertTrue(ex.getNested().toString().contains("number 2:java.lang.RuntimeException: second"));
        }

        ArrayList list = new ArrayList(Arrays.asList("a"));
        // Cloning the list gives an equal but distinct object.
        Object copy = ObjectUtil.clone(list);
        assertEquals(list, copy);
        assertNotSame(list, copy);
        assertEquals("x", ObjectUtil.clone(new String("x")));

        final List caught = new ArrayList();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Throwables printed through the interceptor go to the handler, which records them.
        PrintStreamThrowableInterceptor ps = new PrintStreamThrowableInterceptor(new PrintStream(buf, true), t -> { caught.add(t); return null; });
        ps.println(root);
        ps.println("text");
        assertEquals(Arrays.asList(root), caught);
        // Only the plain text reached the underlying stream; the printed exception did not.
        assertEquals("text" + System.lineSeparator(), buf.toString());
    }
}
