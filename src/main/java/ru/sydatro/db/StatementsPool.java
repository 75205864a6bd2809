package ru.sydatro.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.EventListenerList;

import ru.sydatro.UnexpectedException;
import ru.sydatro.util.text.StringUtils;

/**
 * Holds collection of statements. Provide thread-safe accessing.
 **/
public class StatementsPool {
    /**
     * Operation codes carried by SPEvent.getOper(). ADDED and REMOVED follow changes of the
     * statement text map. OPENED and CLOSED follow changes of the prepared statement map.
     */
    public static final int STATEMENT_ADDED = 1;
    public static final int STATEMENT_OPENED = 2;
    public static final int STATEMENT_CLOSED = 3;
    public static final int STATEMENT_REMOVED = 4;

    public static interface Listener extends EventListener {
        public void notifyStatementOperation(final SPEvent evt);
    }

    /**
     * This event occurs when Statements Pool state was modified.
     * <p>Holds reference to StatementsPool, who fires event and the information of event nature.
     **/
    public static class SPEvent extends EventObject {
        /** Operation of modifying occured. **/
        protected final int oper;

        /** Statement name, that was operating on (if available). **/
        protected final String stmtName;

        /** Statement text, that was operating on (if available). **/
        protected final String stmtSrc;

        /**
         * Private, so only the pool creates events. The source is always the firing
         * StatementsPool, which getStatementsPool() casts back.
         */
        private SPEvent(final StatementsPool sp, final int oper, final String stmtName, final String stmtSrc) {
            super(sp);
            this.oper = oper;
            this.stmtName = stmtName;
            this.stmtSrc = stmtSrc;
        }

        public StatementsPool getStatementsPool() {
            return (StatementsPool)getSource();
        }

        public int getOper() {
            return oper;
        }

        /**
         * Returns statement name, that was operation with.
         *
         * @return statement name as String.
         * @see #getOper
         */
        public String getStatementName() {
            return stmtName;
        }

        /**
         * Returns statement text, that was operation with.
         *
         * @return statement text as String.
         * @see #getOper
         */
        public String getStatementSource() {
            return stmtSrc;
        }
    }

    ////////////////

    // <StatementName, String:StatementText>
    protected final HashMap<String, String> stats = new HashMap<String, String>();

    /** Unmodifiable map with statements {key:String:name, val:String:text}. **/
    protected final Map<String, String> unmStats = Collections.unmodifiableMap(stats);

    // <StatementName, PreparedStatement's>
    private final HashMap<String, PreparedStatement> pStats = new HashMap<String, PreparedStatement>();


    /** Unmodifiable list of opened PreparedStatement's. **/
    protected final Map<String, PreparedStatement> unmPStats = Collections.unmodifiableMap(pStats);

    protected final IConnectionHolder connH;

    protected final EventListenerList listenersList;


    ////////////////
    /**
     * Default constructor.
     *
     * @param connH IConnectionHolder needs for connection operations.
     *
     */
    public StatementsPool(final IConnectionHolder connH) {
        // Every open and close locks on the connection returned here. Cached statements are keyed
        // by name only, so each stays tied to the connection it was prepared on.
        this.connH = connH;
        listenersList = new EventListenerList();
    }


    ////////////////
    public IConnectionHolder getConnectionHolder() {
        return connH;
    }

    /**
     * Read-only view, not a copy: it reflects later additions and removals.
     */
    public Map getAllStatements() {
        return unmStats;
    }

    public Map getOpenedStatements() {
        return unmPStats;
    }

    /**
     * Add any listener to interested event,occured into Statements Pool operations.
     *
     */
    public void addListener(final Listener l) {
        listenersList.add(Listener.class, l);
    }

    public void removeListener(final Listener l) {
        listenersList.remove(Listener.class, l);
    }

    /**
     * Listeners run on the calling thread, newest registration first. Open and close fire while
     * the connection lock is held. A runtime exception from a listener skips the remaining
     * listeners and reaches the caller.
     */
    protected void fireSPEvent(final SPEvent evt) {
        // Quick Guide:
        // listenersList.getListenerList() returns array
        // { Class1, Listener1, Class2, Listener2,..., ClassN, ListenerN}.
        Object[] listeners = listenersList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // interested in this event.
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            // only entries registered as Listener are notified.
            if(listeners[i] == Listener.class) {
                Listener l = (Listener)listeners[i + 1];
                l.notifyStatementOperation(evt);
            }
        }
    }

    /**
     * The event object is built only when someone listens.
     */
    protected void fireStatementOperation(final String stmtName, final String stmtSrc, final int oper) {
        // Notice for enlisted Listeners.
        if(listenersList.getListenerCount() > 0) {
            SPEvent evt = new SPEvent(this, oper, stmtName, stmtSrc);
            fireSPEvent(evt);
        }
    }

    /**
     * Define is the statement is CallableStatement or PreparedStatement.
     * <br>Statement names terminated with '_PS' suffix are PreparedStatement's;
     * names ended with '_CS' marks CallableStatement's.<br>
     * Override if you have another style of statement naming.
     *
     * @param name statement name to define type for.
     * @param text statement text needs to prepare, if is sure that statement is defined.
     * @return <em>true</em> if the statement is CallableStatement.
     */
    /*
        - PreparedStatement's: "INSERT INTO...", "ALTER TABLE..", etc, ending with '_PS' suffix.
        - CallableStatement: "{? = CALL @statMethod(?,?) ...}", "{ CALL prc_some_proc(x,y) }" ..., ending with '_CS' suffix.
        @param name statement name, that will be executed.
        @param text text of the statement to define
        @return <em>true</em> if the specified statement is CallableStatement.
      */
    public boolean isStatementCallable(final String name, final String text) {
        // First check the suffix of the statement.
        if(name.endsWith("_CS"))
            return true;
        else if(name.endsWith("_PS"))
            return false;
        else
            // unknown type of the statement.
            throw new IllegalArgumentException("Statement '" + name + "' has unknown type.");
    }

    /**
     * Defines is the statement is JDBC2.0 statement.
     *
     * <p> The extended result-set type and concurrency mode (sensitive to update, forward only) are needed to be defined.
     * The default answer is to use plain JDBC1.0 statement, marking it with flag "JDBC_2".
     * <br>Overriding to define different syntax.
     *
     * @param name statement name.
     * @param text statement text.
     * @return <em>true</em> if the statement is JDBC2.0 statement.
     */
    public boolean isJDBC20Statement(final String name, final String text) {
        // This is a case-insensitive substring test over the whole text, so the marker can sit
        // anywhere, e.g. in an SQL comment. The text is prepared unchanged, so the marker must be
        // something the database accepts.
        return text.toUpperCase().indexOf("JDBC_2") != -1;
    }

    /**
     * Returns result set scrollable type.
     * <p> Default is TYPE_SCROLL_INSENSITIVE prepared statement. To defines sensitive to update statement,
     * set flag in statement text "TYPE_SCROLL_SENSITIVE".
     *
     * @param name statement name.
     * @param text statement text.
     * @return Statement type.
     */
    public int getStatementTypeScroll(final String name, final String text) {
        // TYPE_SCROLL_INSENSITIVE prepared statement by default.
        return (text.toUpperCase().indexOf("TYPE_SCROLL_SENSITIVE") != -1) ? ResultSet.TYPE_SCROLL_SENSITIVE : ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Returns read-onlu(default) prepared statement concurrency mode.
     * <p> To defines sensitive to update statement, set flag into statement text "CONCUR_UPDATEABLE".
     *
     * @param name statement name.
     * @param text statement text.
     *
     * @return Statement concurent mode: updatable or read-only.
     */
    public int getStatementConcur(final String name, final String text) {
        // RE_ONLY prepared statement.
        return (text.toUpperCase().indexOf("CONCUR_UPDATEABLE") != -1) ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * Returns statement fetching direction.
     * <p> Statements marked with key-word "FETCH_FORWARD" fetch forward, those marked with
     * "FETCH_REVERSE" fetch from the reverse direction; otherwise the direction is unknown.
     *
     * @param name statement name.
     * @param text statement text.
     * @return Statement fetched direction - \a FETCH_FORWARD, \a FETCH_REVERSE or \a FETCH_UNKNOWN.
     */
    public int getStatementFetch(final String name, final String text) {
        String ut = text.toUpperCase();
        // FETCH_FORWARD is checked first, so a text holding both markers yields FETCH_FORWARD.
        return ut.indexOf("FETCH_FORWARD") != -1 ? ResultSet.FETCH_FORWARD : ut.indexOf("FETCH_REVERSE") != -1 ? ResultSet.FETCH_REVERSE : ResultSet.FETCH_UNKNOWN;
    }

    /**
     * Prepare statement from statement text.
     * @throws SQLException on database error.
     */
    protected PreparedStatement prepareStatement(final String stmt) throws SQLException {
        PreparedStatement statement;
        Connection c = connH.getConnection();
        // Preparing under the connection lock keeps it from interleaving with other pool
        // operations on the same connection.
        synchronized(c) {
            statement = connH.getConnection().prepareStatement(stmt);
        }
        return statement;
    }

    /**
     * Returns JDBC 2.0 prepared statement from statement text.
     * <p> \a isJDBCv20Statement() must return <em>true</em>.
     *
     * @see  #isJDBC20Statement
     * @throws SQLException on database error.
     */
    protected PreparedStatement prepareJDBC20Statement(final String name, final String stmt) throws SQLException {
        PreparedStatement statement;
        Connection c = connH.getConnection();
        synchronized(c) {
            // Scroll type and concurrency come from markers in the text. With no markers this is
            // TYPE_SCROLL_INSENSITIVE and CONCUR_READ_ONLY.
            statement = c.prepareStatement(stmt, getStatementTypeScroll(name, stmt), getStatementConcur(name, stmt));
        }
        return statement;
    }

    /**
     * Prepare callable statement from statement text.
     * @throws SQLException on database error.
     * @see  #prepareStatement
     */
    protected CallableStatement prepareCall(final String stmt) throws SQLException {
        CallableStatement statement;
        Connection c = connH.getConnection();
        synchronized(c) {
            statement = c.prepareCall(stmt);
        }
        return statement;
    }

    /**
     * Prepare callable JDBC 2.0 statement from statement text.
     * @throws SQLException on database error.
     * @see  #prepareJDBC20Statement
     */
    protected CallableStatement prepareJDBC20Call(final String name, final String stmt) throws SQLException {
        CallableStatement statement;
        Connection c = connH.getConnection();
        synchronized(c) {
            statement = c.prepareCall(stmt, getStatementTypeScroll(name, stmt), getStatementConcur(name, stmt));
        }
        return statement;
    }

    /**
     * Open the associated with <em>name</em> statement.
     * Notice for listeners, enlisted in Pool.
     *
     * @param name statement name associated with one, is intended to be executed.
     * @see #addListener
     * @return PreparedStatement connected to the statement text with <em>name</em>.
     *
     * @exception StatementSQLException
     *                       If a database access error occurs.
     *
     */
    public PreparedStatement openStatement(final String name) throws SQLException {
        PreparedStatement statement;
        Connection c = connH.getConnection();
        // One lock covers lookup, preparation and caching, so concurrent callers for the same name
        // get one shared statement instead of preparing it twice.
        synchronized(c) {
            // Check if we already have a PreparedStatement.
            PreparedStatement s = pStats.get(name);
            if(s == null) {
                // We need to create a statement for this name.
                String sText = getStatementSource(name, true);

                boolean isCallable = isStatementCallable(name, sText);
                boolean isJDBC20 = isJDBC20Statement(name, sText);
                try {
                    s = (isCallable) ?
                            (isJDBC20 ? prepareJDBC20Call(name, sText) : prepareCall(sText))
                        : (isJDBC20 ? prepareJDBC20Statement(name, sText) : prepareStatement(sText));
                    // Cached before the OPENED event, so a listener already sees the statement as
                    // opened.
                    pStats.put(name, s);
                    fireStatementOperation(name, sText, STATEMENT_OPENED);
                } catch(SQLException ex) {
                    // Only an SQLException from preparation is wrapped, carrying name, text and
                    // whether the call form was used.
                    throw new StatementSQLException(IPreparedStatementExecutor.PHASE_PREPARE, new Boolean(isCallable), name, sText, ex, null, "open statement");
                }
            }
            // An already opened statement is returned as is, with no event.
            statement = s;
        } // end of synch(connection)
        return statement;
    }

    /**
     * Close the statement associated with <em>name</em>.
     * Afterwards the Statement must be recreated.
     * Notice for enlisted Listeners.
     *
     * @param name statement name, which associated Statement must be closed.
     * @see #addListener
     * @exception StatementSQLException
     *                       If a database access error occurs.
     *
     */
    public void closeStatement(final String name) throws SQLException {
        Connection c = connH.getConnection();
        synchronized(c) {
            Statement s = pStats.get(name);
            // Unknown or never opened names are a no-op.
            if(s != null) {
                try {
                    s.close();
                    // The entry is removed only after close succeeds. On failure it stays in the
                    // map and the error is wrapped.
                    pStats.remove(name);
                    // The event looks the text up with throwError true, so the text must still be
                    // defined; callers close before removing the text.
                    fireStatementOperation(name, getStatementSource(name, true), STATEMENT_CLOSED);
                } catch(SQLException ex) {
                    throw new StatementSQLException(IPreparedStatementExecutor.PHASE_PREPARE, name, stats.get(name).toString(), ex);
                }
            }
        }
    }

    /**
    * Check if the statement is marked with 'CallableStatement' flag.
    *
    *
    * @param name Name of the statement, intended to be executed.
    * @see #addStatement
    * @see #removeStatement
    **/
    public boolean isStatementCallable(final String name) {
        // Throws UnexpectedException if the name is unknown or its text is empty.
        final String sText = getStatementSource(name, true);
        return isStatementCallable(name, sText);
    }

    /**
     * Determines whether the statement with <em>name</em> is defined.
     *
     * @param name Name of the statement.
     * @see #addStatement
     * @see #removeStatement
     */
    public boolean isStatementExists(final String name) {
        return stats.containsKey(name);
    }

    /**
     * Returns SQL-text of certain statement.
     * @param throwError - indicates whether to throw exception if statement is not found
     */
    public String getStatementSource(final String name, final boolean throwError) {
        String sText = stats.get(name);
        // Missing and empty texts are both treated as undefined. Without throwError both yield
        // null.
        if(sText == null) {
            if(throwError) {
                // The whole statement map is dumped to stderr before throwing.
                System.err.println("stats=\n" + stats);
                throw new UnexpectedException(this, "Statement '" + name + "' is not found.");
            }
        } else if(sText.equals("")) {
            if(throwError) {
                throw new UnexpectedException(this, "Statement '" + name + "' is not defined or empty.");
            } else
                sText = null;
        }
        return sText;
    }

    public void openAllStatements() throws SQLException {
        // The lock is held over the whole loop, and openStatement takes the same monitor again,
        // which Java allows. The names are copied under the text map's lock, so statements added
        // or removed meanwhile don't break the loop. Opened statements are skipped. The first
        // failure stops the loop and leaves earlier ones open.
        synchronized(connH.getConnection()) {
            Iterator<String> e;
            synchronized(stats) {
                e = new ArrayList<String>(stats.keySet()).iterator();
            }
            String stmtName;
            while(e.hasNext()) {
                stmtName = e.next();
                openStatement(stmtName);
            }
        }
    }

    public void closeAllStatements() throws SQLException {
        synchronized(connH.getConnection()) {
            // Copy the names first: closeStatement removes entries from pStats, which would make a
            // live iterator throw ConcurrentModificationException. The first failure stops the
            // loop.
            HashSet<String> ss = new HashSet<String>(pStats.keySet());
            Iterator<String> e = ss.iterator();
            String stmtName;
            while(e.hasNext()) {
                stmtName = e.next();
                closeStatement(stmtName);
            }
        }
    }

    /**
     * Test if statement is opened.
     *
     * @param name the name of statement just defined.
     */
    public boolean isStatementOpened(final String name) {
        return pStats.containsKey(name);
    }


    /**
     * Adds a statement to the pool.
     * Notice for enlisted in Pool Listeners.
     *
     * @return <code> true</code> if added successfully, <code> false </code> if already added.
     * @see #openStatement
     * @see #addListener
     */
    public boolean addStatement(final String name, final String statement) {
        synchronized(stats) {
            // A duplicate name returns false and keeps the existing text.
            if(!stats.containsKey(name)) {
                try {
                    // The stored text is trimmed, while the ADDED event carries the untrimmed
                    // argument.
                    stats.put(name, StringUtils.trimExcessIndentation(statement));
                } catch(Exception ex) {
                    // was a problem with trimming ?
                    System.out.println("Putting statement -" + name + " - " + statement);
                    // Any failure while trimming prints the statement and ends the process with exit
                    // status 44.
                    System.exit(44);
                }
                // Notice for enlisted listeners.
                fireStatementOperation(name, statement, STATEMENT_ADDED);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Removes a statement from the statements pool.
     *
     * @param name statement to be removed.
     *
     * @return <code> true</code> if removed successfully, <code> false </code> if was not added even.
     * @see #addStatement
     * @see #addListener
     */
    public boolean removeStatement(final String name) throws SQLException {
        if(stats.containsKey(name)) {
            // Close before removing the text, because closeStatement needs the text for its CLOSED
            // event.
            if(isStatementOpened(name))
                closeStatement(name);
            String stmtSrc;
            synchronized(stats) {
                stmtSrc = stats.remove(name).toString();
            }

            fireStatementOperation(name, stmtSrc, STATEMENT_REMOVED);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Close and remove all statements with notice for enlisted listeners.
     *
     * @see #removeStatement
     * @see #addListener
     * @exception SQLException On database error.
     **/
    public synchronized void forgetAllStatements() throws SQLException {
        synchronized(connH.getConnection()) {
            try {
                // Closing runs first while the texts still exist. The finally part clears both
                // maps even if a close threw, and that exception propagates after the removal
                // events.
                closeAllStatements();
            } finally {
                // Remember the statements before clearing the Pool.
                HashMap oldStats;
                synchronized(stats) {
                    oldStats = (HashMap)stats.clone();
                    pStats.clear();
                    stats.clear();
                }

                Iterator it = oldStats.entrySet().iterator();
                String stmtName, stmtSrc;
                Map.Entry ent;
                // Enumerate, notice for enlisted Listeners and remove element.
                while(it.hasNext()) {
                    ent = (Map.Entry)it.next();
                    stmtName = ent.getKey().toString();
                    stmtSrc = ent.getValue().toString();
                    it.remove();
                    // Notice for listeners enlisted in the Pool.
                    fireStatementOperation(stmtName, stmtSrc, STATEMENT_REMOVED);
                }
            }
        }
    }
}
