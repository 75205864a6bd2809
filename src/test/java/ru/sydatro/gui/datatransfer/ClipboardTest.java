/*
 * Checks that ExtClipboard notifies its own change listeners synchronously and that a
 * ClipboardSniffer polling it reports every change, including contents set to null. The sniffer's
 * reports come from its own thread, so they are collected in a synchronized list and awaited with
 * waitFor. The direct notifications go into a plain list.
 */
package ru.sydatro.gui.datatransfer;

import static org.junit.Assert.*;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ClipboardTest {

    /** The sniffer polls every 1.2 s. */
    static void waitFor(List<?> events, int count) throws InterruptedException {
        // Waits at most 100 × 100 ms = 10 s and returns quietly on timeout; the assertions after
        // it report any shortfall.
        for (int i = 0; i < 100 && events.size() < count; i++)
            Thread.sleep(100);
    }

    @Test
    public void extClipboardTellsListenerAndSnifferSurvivesEmptiedClipboard() throws Exception {
        ExtClipboard cb = new ExtClipboard("test");
        final List<Transferable> told = new ArrayList<Transferable>();
        cb.addClipboardChangeListener((c, tr, owner) -> told.add(tr));
        final List<Transferable> sniffed = Collections.synchronizedList(new ArrayList<Transferable>());
        ClipboardSniffer sniffer = ClipboardSniffer.getClipboardSniffer(cb);
        sniffer.addSniffClipboardChangeListener(new ClipboardSniffer.SniffClipboardChangeListener() {
            public void notifyNewDataInCliboardDetected(Clipboard c, Transferable tr) { sniffed.add(tr); }
            public void notifyClipboardOutOfUsage(ClipboardSniffer cs) { }
        });
        StringSelection a = new StringSelection("a"), b = new StringSelection("b");
        cb.setContents(a, null);
        // Checked straight after setContents without waiting, so the clipboard's own listener must
        // be called before setContents returns.
        assertEquals(Collections.singletonList(a), told);
        waitFor(sniffed, 1);
        cb.setContents(null, null);
        waitFor(sniffed, 2);
        cb.setContents(b, null);
        waitFor(sniffed, 3);
        // After null contents the sniffer keeps running and records null as a change of its own,
        // hence three entries a, null, b.
        assertTrue(sniffer.isAlive());
        assertEquals(3, told.size());
        assertEquals(java.util.Arrays.asList(a, null, b), sniffed);
    }
}
