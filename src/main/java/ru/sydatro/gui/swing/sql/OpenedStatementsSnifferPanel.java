/*
 * Lays out a vertical split with the connection table on top and a read-only, wrapping, monospaced
 * text area below. Selecting a connection puts that connection's cached statements document from
 * the sniffer into the area. Because the area shows the same document object the sniffer later
 * refills, new statements appear without reselecting. An empty selection swaps in a shared blank
 * document.
 */
package ru.sydatro.gui.swing.sql;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.gui.swing.table.lov.LOVTable;
import ru.sydatro.gui.swing.table.lov.SrtFltLOVTable;
import ru.sydatro.gui.swing.table.srt.ColumnSM;
import ru.sydatro.util.colls.idents.IdentifiablesVC;

public class OpenedStatementsSnifferPanel extends JPanel {

    /**
     * Static and shared by all panels; shown whenever nothing is selected and never written to
     * here.
     */
    private final static Document EMPTY_DOCUMENT = new PlainDocument();
    private final OpenedStatementsSniffer sniff;
    private final OpenedStatementsSniffer.ConnsTableModel connsTM;
    private final LOVTable connsTable;
    private final JTextArea sqlStatementsArea;


    public OpenedStatementsSnifferPanel( OpenedStatementsSniffer connSniff) {
        super(new BorderLayout());
        this.sniff = connSniff;
        this.connsTM = sniff.getConnsTableModel();
        // The instance initializer of this anonymous subclass sets column 0's sort model and sort
        // position as soon as the table is built.
        this.connsTable = new SrtFltLOVTable(connsTM, 0) {
            {
                tabSorter.setColumnSM(0, new ColumnSM( tabSorter, 1, null, false ) );
                tabSorter.setColumnSortPos(0, 0);
            }
        };
        this.sqlStatementsArea = new JTextArea();
        sqlStatementsArea.setLineWrap(true);
        sqlStatementsArea.setEditable(false);
        Font f = new Font( "MONOSPACED", Font.PLAIN, 12);
        sqlStatementsArea.setFont(f);

        connsTable.getIdentifiablesVC().addIdentsSelectionListener( new IdentifiablesVC.IdentsSelectionListener() {
            public void notifySelectionChanged(IdentifiablesVC ivc, Set selectedConns) {
                // When several rows are selected, only the first connection returned by the set's
                // iterator is shown.
                if( selectedConns.isEmpty() ) {
                    sqlStatementsArea.setDocument(EMPTY_DOCUMENT);
                } else {
                    PredefinedConnection conn = (PredefinedConnection) selectedConns.iterator().next();
                    sqlStatementsArea.setDocument( sniff.getConnOpenedStatementsDoc(conn) );
                }
            }
        });


        JPanel connPanel = new JPanel(new BorderLayout());
        connPanel.setBorder(BorderFactory.createTitledBorder("Соединения к СУБД:"));
        connPanel.add( connsTable.getVisualComponent(), BorderLayout.CENTER );

        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.setBorder(BorderFactory.createTitledBorder("SQL-выражения:"));
        textPanel.add( new JScrollPane( sqlStatementsArea ), BorderLayout.CENTER );


        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, connPanel, textPanel );
        // Places the divider 120 pixels down, giving the connection table a small initial height
        // and the text area the rest.
        splitPane.setDividerLocation(120);
        add(splitPane, BorderLayout.CENTER);
    }
}
