/*
 * Checks three utilities together: text written to a temporary file and read back by two reader
 * methods, a list sent through gzip-compressed bytes and back, and property-change events fired by
 * an AbstractBean subclass. The bean part registers a plain lambda listener and a listener that
 * also implements SwingEventListener. It fires two changes, then drains the Swing event queue with
 * an empty invokeAndWait so that both listeners' lists can be compared.
 */
package ru.sydatro.util;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ru.sydatro.gui.swing.event.SwingEventListener;

public class FilesAndBeansTest {

    /**
     * Exposes the protected firePropertyChange overloads so the test can fire both an Object
     * change and an int change.
     */
    static class Bean extends AbstractBean {
        void change(String name, Object oldV, Object newV) { firePropertyChange(name, oldV, newV); }
        void change(String name, int oldV, int newV) { firePropertyChange(name, oldV, newV); }
    }

    /**
     * Records new values only when they arrive on the event dispatch thread. A failed assertion
     * there would not reach the test thread directly, but the value would then be missing from got
     * and the final comparison would fail.
     */
    static class SwingListener implements PropertyChangeListener, SwingEventListener {
        final List<Object> got = new ArrayList<Object>();
        public void propertyChange(PropertyChangeEvent e) {
            assertTrue(SwingUtilities.isEventDispatchThread());
            got.add(e.getNewValue());
        }
    }

    @Test
    public void filesCompressionAndOneEventPerListener() throws Exception {
        File f = File.createTempFile("text", ".txt");
        // The first write overwrites (append false) and contains a CRLF, and the second appends.
        // Both readers are expected to return the CRLF as a single \n, giving "строка 1\nline
        // 2\n3".
        FileMng.writeString2File("строка 1\r\nline 2", f.getPath(), false);
        FileMng.writeString2File("\n3", f.getPath(), true);
        assertEquals("строка 1\nline 2\n3", FileMng.readFile2String(f.getPath()));
        assertEquals("строка 1\nline 2\n3", FileMng.readFile2StringFromStatedLocation(f.getPath()));

        // A raw list of a String, an Integer and a Double, so the gzip round trip must keep each
        // element's type for equals to hold.
        ArrayList list = new ArrayList(Arrays.asList("a", 1, 2.5));
        byte[] packed = Compressor.toGZIPpedArray(list);
        assertEquals(list, Compressor.fromGZIPpedArray(packed));

        Bean bean = new Bean();
        final List<Object> plain = new ArrayList<Object>();
        bean.addPropertyChangeListener(e -> plain.add(e.getNewValue()));
        SwingListener swing = new SwingListener();
        bean.addPropertyChangeListener(swing);
        bean.change("name", "x", "y");
        // Fired through the int overload; the expected lists hold the Integer 2, not a string.
        bean.change("count", 1, 2);
        // An empty task run with invokeAndWait returns only after the events already queued on the
        // dispatch thread have run, so the Swing listener has finished before the assertions.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(Arrays.asList("y", 2), plain);
        assertEquals(Arrays.asList("y", 2), swing.got);
    }
}
