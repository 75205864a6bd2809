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
        assertEquals(Collections.singletonList(a), told);
        Thread.sleep(1500);
        cb.setContents(null, null);
        Thread.sleep(1500);
        cb.setContents(b, null);
        Thread.sleep(1500);
        assertTrue(sniffer.isAlive());
        assertEquals(3, told.size());
        assertEquals(java.util.Arrays.asList(a, null, b), sniffed);
    }
}
