/*
 * Shows any throwable in two tabs: its toString text, word-wrapped, and its full printed stack
 * trace, written into a string and placed in a scrollable area.
 */
package ru.sydatro.gui.swing.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

class ThrowablePanel extends JTabbedPane {
    public ThrowablePanel(Throwable tr) {
        
        JTextArea ta = new JTextArea(tr.toString());
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        addTab("описание", ta);
        
        // 4096 is only the starting buffer capacity, and the writer grows for longer traces.
        // Closing the PrintWriter flushes it before the text is read.
        StringWriter sw = new StringWriter(4096);
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.close();
        
        ta = new JTextArea(sw.toString());
        addTab("стек", new JScrollPane(ta));
    }
}
