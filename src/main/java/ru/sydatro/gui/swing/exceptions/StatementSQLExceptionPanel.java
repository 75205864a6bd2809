/*
 * Shows a StatementSQLException in two tabs, each built the same way: labeled fields on top and
 * nested tabs in the centre. The statement tab holds the statement's name and kind, the underlying
 * SQL error, its description and its source. The process tab holds the phase, the process name and
 * a stack trace text.
 */
package ru.sydatro.gui.swing.exceptions;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import ru.sydatro.db.StatementSQLException;
import ru.sydatro.gui.Utils;

class StatementSQLExceptionPanel extends JTabbedPane {

    public StatementSQLExceptionPanel(StatementSQLException ssqlEx) {
        addTab("sql-выражение", createSQLTab(ssqlEx));        
        addTab("sql-процесс", createProcTab(ssqlEx));
    }

    private final JComponent createSQLTab(StatementSQLException ssqlEx) {
        final JPanel sqlPanel = new JPanel(new BorderLayout());
        final JPanel northPanel = new JPanel(new GridLayout(2, 1));
        sqlPanel.add(northPanel, BorderLayout.NORTH);
        Utils.createLabeledField("название", northPanel, true, 2).setText(ssqlEx.getStatementName());
        // isCallable returns a Boolean that may be null: null shows "???", true shows "pl/sql
        // block" and false shows "sql".
        Utils.createLabeledField("тип", northPanel, true, 2).setText(
            ssqlEx.isCallable() != null ? (ssqlEx.isCallable().booleanValue() ? "pl/sql block" : "sql") : "???"
        );
        
        JTabbedPane southPanel = new JTabbedPane();
        sqlPanel.add(southPanel, BorderLayout.CENTER);
        // The exception is a SQLException as well, so the generic SQL panel shows its code, state
        // and message.
        southPanel.addTab("ошибка", new SQLExceptionPanel(ssqlEx));
        
        
        // The description is word-wrapped and has no scroll pane. The source below keeps its own
        // line breaks and scrolls instead.
        JTextArea ta = new JTextArea(ssqlEx.getStatementDescription());
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        southPanel.addTab("описание", ta);
        
        ta = new JTextArea(ssqlEx.getStatementSource());
        southPanel.addTab("исх.текст", new JScrollPane(ta));
        
        return sqlPanel;
    }
    
    private final JComponent createProcTab(StatementSQLException ssqlEx) {
        final JPanel procPanel = new JPanel(new BorderLayout());
        final JPanel northPanel = new JPanel(new GridLayout(1, 1));
        procPanel.add(northPanel, BorderLayout.NORTH);
        
        Utils.createLabeledField("фаза", northPanel, true, 2).setText(ssqlEx.getOperDesc());
        
        JTabbedPane southPanel = new JTabbedPane();
        procPanel.add(southPanel, BorderLayout.CENTER);
        
        // The process name appears under the description tab, word-wrapped in the same way.
        JTextArea ta = new JTextArea(ssqlEx.getProcessName());
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        southPanel.addTab("описание", ta);
        
        // The stack trace comes as ready-made text from the exception and is shown scrollable.
        ta = new JTextArea(ssqlEx.getSQLExStackTrace());
        southPanel.addTab("стек", new JScrollPane(ta));
        
        return procPanel;
    }

}
