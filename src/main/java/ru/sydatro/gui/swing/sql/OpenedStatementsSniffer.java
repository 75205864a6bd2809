/*
 * Tracks the database connections of the running application environment and the SQL statements
 * each connection's statement pool holds open. It shows them three ways: a table model of
 * connections, one Swing text document per connection, and a plain-text dump grouped by database
 * alias. The constructor registers for connection events and starts a low-priority thread that
 * polls until the environment reports its opened connections. That thread then attaches this
 * object to each statement pool and fills the shared connection list. After that, open and close
 * callbacks keep the list current, and statement events refill the affected connection's document.
 * Statement text is gathered on the calling thread and written into documents on the Swing event
 * thread.
 */
package ru.sydatro.gui.swing.sql;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.StatementsPool;
import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.db.defined.apps.DatabaseApplEnv;
import ru.sydatro.env.ApplicationEnvironment;
import ru.sydatro.gui.swing.table.IdentifiablesTableModel;
import ru.sydatro.util.colls.idents.DefaultIdentifiablesList;
import ru.sydatro.util.colls.idents.IdentifiablesList;

public class OpenedStatementsSniffer implements DatabaseApplEnv.ConnectionsListener, StatementsPool.Listener {

    /**
     * Shared by the waiter thread, the listener callbacks and the table model; connections are
     * added as objects but removed by their getIdentID() value.
     */
    private final IdentifiablesList connList = new DefaultIdentifiablesList();
    private final ConnsTableModel connsTM;
    /**
     * Caches one PlainDocument per connection, keyed by getIdentID(); filled by
     * getConnOpenedStatementsDoc.
     */
    private final Map conn2StmtDocMap = new HashMap(4);


    /**
     * Returns null whenever the created environment is not a DatabaseApplEnv, so callers must
     * handle a missing sniffer.
     */
    public static OpenedStatementsSniffer createOpenedStatementsSniffer() {
        ApplicationEnvironment ae = ApplicationEnvironment.getCreatedApplicationEnvironment();
        if (ae instanceof DatabaseApplEnv) {
            return new OpenedStatementsSniffer((DatabaseApplEnv) ae);
        }
        return null;
    }


    /**
     * Subscribes to connection events before the waiter thread starts, so a connection opened
     * while the thread is still polling is reported through notifyConnectionOpened.
     */
    private OpenedStatementsSniffer(DatabaseApplEnv dae) {
        dae.addConnectionsListener(this);

        // waits in the background until the environment has its opened connections available
        Thread t = new Thread("environment_cr_waiter") {
            public void run() {
                while (true) {
                    // A null view means the environment is not ready yet; the loop sleeps 500 ms
                    // and asks again until it gets a map.
                    Map openedConnectionsView = dae.getOpenedConnections();
                    if (openedConnectionsView != null) {
                        // Copying the values into a HashSet collapses any connection that the map
                        // holds under several keys, so each pool gets handled once.
                        Set conns = new HashSet(openedConnectionsView.values());
                        for (Iterator it = conns.iterator(); it.hasNext();) {
                            StatementsPool sp = ((PredefinedConnection) it.next()).getStatementsPool();
                            // one listener per pool, also for a connection announced by
                            // notifyConnectionOpened meanwhile
                            sp.removeListener(OpenedStatementsSniffer.this);
                            sp.addListener(OpenedStatementsSniffer.this);
                        }
                        // Rows are added only after every pool has this listener, so a listed
                        // connection already reports its statement events.
                        connList.addIdentifiables(conns);
                        break;
                    } else try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                    }
                } //while
            } //run
        };

        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

        connsTM = new ConnsTableModel(connList);
    }


    public ConnsTableModel getConnsTableModel() {
        return connsTM;
    }


    /**
     * Hooks the new connection's pool before adding its row, so its statement events are caught
     * from the moment it appears in the table.
     */
    public void notifyConnectionOpened(DatabaseApplEnv dae, PredefinedConnection conn) {
        conn.getStatementsPool().addListener(this);
        connList.addIdentifiables(Collections.singleton(conn));
    }


    /**
     * Removes the row by identifier; the cached document in conn2StmtDocMap is left in place.
     */
    public void notifyConnectionClosed(DatabaseApplEnv dae, PredefinedConnection conn) {
        connList.remIdentifiables(Collections.singleton(conn.getIdentID()));
    }


    /**
     * Only events whose getOper() returns 2 cause a refresh. The pool's connection holder is cast
     * to PredefinedConnection, and its document is fetched (created if absent) and rewritten in
     * full.
     */
    public void notifyStatementOperation(StatementsPool.SPEvent evt) {
        if (evt.getOper() == 2) {
            final StatementsPool sp = evt.getStatementsPool();
            PredefinedConnection conn = (PredefinedConnection) sp.getConnectionHolder();
            putAllOpenedStatements2Doc(conn, getConnOpenedStatementsDoc(conn));
        }
    }


    /**
     * Creates and fills the document on first request, then returns the cached instance. The Swing
     * text area keeps showing this same object while later events refill it.
     */
    public PlainDocument getConnOpenedStatementsDoc(PredefinedConnection conn) {
        PlainDocument ret = (PlainDocument) conn2StmtDocMap.get( conn.getIdentID() );
        if( ret == null ) {
            conn2StmtDocMap.put(conn.getIdentID(), ret = new PlainDocument());
            putAllOpenedStatements2Doc(conn, ret);
        }
        return ret;
    }


    private void putAllOpenedStatements2Doc(PredefinedConnection conn, final PlainDocument doc) {
        // Keeps only the sources of opened statements. For example, all statements {a, b, c} with
        // only b opened leave just b; the snapshot is copied so the event-thread task does not
        // read the live pool maps.
        Set openedStmtsNames = new TreeSet( conn.getStatementsPool().getOpenedStatements().keySet() );
        final Map statements = new HashMap( conn.getStatementsPool().getAllStatements() );
        statements.keySet().retainAll( openedStmtsNames );

        // The document is cleared before being rewritten, so repeated events replace the text
        // instead of appending to it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    doc.remove(0, doc.getLength());
                    Iterator it = statements.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry ent = (Map.Entry) it.next();
                        String stmtName = ent.getKey().toString();
                        String stmtSrc = ent.getValue().toString();
                        docAppend(doc, "----/ ");
                        docAppend(doc, stmtName);
                        docAppend(doc, " /--\n");
                        docAppend(doc, stmtSrc);
                        docAppend(doc, "\n");
                    }
                } catch (Exception ex) {
                    // Any BadLocationException or conversion failure is rethrown unchecked on the
                    // event thread.
                    throw new UnexpectedNestedException(this, "Проблема во время создания описаний открытых SQL-выражений", ex);
                }
            }
        });
    }


    /**
     * Inserts at the current length, i.e. appends, with no attributes.
     */
    private static void docAppend(PlainDocument doc, String text) throws BadLocationException {
        doc.insertString(doc.getLength(), text, null);
    }


    /**
     * Groups statements by getDbAlias(). Connections sharing an alias merge into one set, and
     * identical name-plus-source blocks within an alias appear once, since each is a set element.
     */
    public synchronized Map getStatementsByConnAlias() {
        Map ret = new HashMap(connList.getRowCount());

        Set connsSet = connList.getAllAsSet();
        Iterator connIt = connsSet.iterator();
        while (connIt.hasNext()) {
            PredefinedConnection conn = (PredefinedConnection) connIt.next();
            Set retSet = (Set) ret.get(conn.getDbAlias());
            if (retSet == null) {
                ret.put(conn.getDbAlias(), retSet = new HashSet());
            }

            Set openedStmtsNames = new TreeSet(conn.getStatementsPool().getOpenedStatements().keySet());
            Map statements = new HashMap(conn.getStatementsPool().getAllStatements());
            statements.keySet().retainAll(openedStmtsNames);

            Iterator it = statements.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry ent = (Map.Entry) it.next();
                String stmtName = ent.getKey().toString();
                String stmtSrc = ent.getValue().toString();
                retSet.add(createStatementStr(stmtName, stmtSrc));
            }
        }

        return ret;
    }


    /**
     * Holds the same monitor as getStatementsByConnAlias, so the nested call re-enters without
     * blocking. Each alias gets a banner naming it, followed by its statement blocks in set order.
     */
    public synchronized String getAllStatementsAsString() {
        Map statementsByConnAlias = getStatementsByConnAlias();

        StringBuilder ret = new StringBuilder(65536);
        Iterator connIt = statementsByConnAlias.entrySet().iterator();
        while (connIt.hasNext()) {
            Map.Entry ent = (Map.Entry) connIt.next();
            String connAlias = ent.getKey().toString();
            Set statements = (Set) ent.getValue();

            ret.append("\n\n===============================\n");
            ret.append("------------------------------- connectionName=").append(connAlias).append('\n');
            ret.append("===============================\n\n");

            Iterator sIt = statements.iterator();
            while (sIt.hasNext()) {
                String statement = sIt.next().toString();
                ret.append(statement);
            }
        }

        return ret.toString();
    }


    /**
     * Builds the same "----/ name /--" header, source and newline block that the document view
     * writes.
     */
    private static String createStatementStr(String stmtName, String stmtSrc) {
        StringBuilder sb = new StringBuilder(stmtSrc.length() * 2);
        sb.append("----/ ");
        sb.append(stmtName);
        sb.append(" /--\n");
        sb.append(stmtSrc);
        sb.append('\n');
        return sb.toString();
    }


    /**
     * Exposes four columns per connection: identifier, database alias, settings name and its
     * toString() text. The private constructor means only the enclosing sniffer creates it, over
     * its shared connection list.
     */
    public static class ConnsTableModel extends IdentifiablesTableModel {

        private ConnsTableModel(IdentifiablesList connsList) {
            super(connsList);
        }


        public int getColumnCount() {
            return 4;
        }


        /**
         * Fixed preferred widths for the four columns; any other index falls back to the
         * superclass.
         */
        public int getPreferredColumnWidth(int colIndex) {
            switch (colIndex) {
                case 0:
                    return 45;
                case 1:
                    return 82;
                case 2:
                    return 247;
                case 3:
                    return 329;
            }
            return super.getPreferredColumnWidth(colIndex);
        }


        public String getColumnName(int colIndex) {
            switch (colIndex) {
                case 0:
                    return "ID";
                case 1:
                    return "DBMS alias";
                case 2:
                    return "название в установках";
                case 3:
                    return "описание";
            }
            return super.getColumnName(colIndex);
        }


        /**
         * Rows map to connections through the shared list's row order.
         */
        private PredefinedConnection getPredefinedConnectionAtRow(int rowIndex) {
            return (PredefinedConnection) getIdentifiablesList().getIdentifiableAtRow(rowIndex);
        }


        public Object getValueAt(int rowIndex, int colIndex) {
            PredefinedConnection conn = getPredefinedConnectionAtRow(rowIndex);
            switch (colIndex) {
                case 0:
                    return conn.getIdentID();
                case 1:
                    return conn.getDbAlias();
                case 2:
                    return conn.getSettingsName();
                case 3:
                    return conn.toString();
            }
            return super.getValueAt(rowIndex, colIndex);
        }


        /**
         * Column 0 reports Integer while the others are String; indexes beyond 3 defer to the
         * superclass.
         */
        public Class getColumnClass(int colIndex) {
            switch (colIndex) {
                case 0:
                    return Integer.class;
                case 1:
                    return String.class;
                case 2:
                    return String.class;
                case 3:
                    return String.class;
            }
            return super.getColumnClass(colIndex);
        }

    } //ConnsTableModel

}
