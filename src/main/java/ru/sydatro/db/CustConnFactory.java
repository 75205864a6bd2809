/*
 * Opens JDBC connections through DriverManager. It lets a JDBCLogginner confirm or replace the
 * connect string, user and password each time. Every new connection gets auto-commit off, a
 * rollback and the init script. doneConnection rolls back, runs the done script, commits and
 * closes. The connect string can also be rewritten as an Oracle TNS description by splitting host,
 * port and SID out of it. Both connection methods are synchronized on the factory.
 */
package ru.sydatro.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class CustConnFactory {
    private String connectString;
    private String userName;
    private String password;

    /** LINE=[COMMAND] */
    private final String[] connInitScript;
    /** LINE=[COMMAND] */
    private final String[] connDoneScript;

    /**
     * Asked on every getConnection; its answers replace the stored credentials.
     */
    private final JDBCLogginner logginner;



    public CustConnFactory(String connectString, String userName, String password
            , String[] connInitScript, String[] connDoneScript,
                           final JDBCLogginner logginner) {
        this.connectString = connectString;
        this.userName = userName;
        this.password = password;
        this.connInitScript = connInitScript;
        this.connDoneScript = connDoneScript;
        this.logginner = logginner;
    }



    /**
     * Each non-blank entry is run in array order as its own callable statement. A null script, or
     * null and whitespace-only entries, are skipped. The first failing command throws and stops
     * the rest.
     */
    static public void applyScript(final Connection conn, final String[] script) throws SQLException {
        if (script != null) {
            for (int i = 0; i < script.length; i++) {
                final String cmd = script[i];
                if (cmd != null && !cmd.trim().equals("")) {
                    final CallableStatement cs = conn.prepareCall(cmd);
                    cs.execute();
                    cs.close();
                }
            }
        }
    }



    public synchronized Connection getConnection() throws SQLException {
        logginner.setKnown(userName, password, connectString);
        logginner.ask();

        // The answers are stored back, so the next call offers these values to the logginner as
        // the known ones.
        connectString = logginner.getConnectString();
        userName = logginner.getUserName();
        password = logginner.getUserPassword();

        final Connection c = DriverManager.getConnection(connectString, userName, password);
        // With auto-commit off, init script changes stay in the open transaction until committed.
        // The rollback starts that transaction clean. If a step fails, the connection is closed.
        try {
            c.setAutoCommit(false);
            c.rollback();
            applyScript(c
                    , connInitScript
            );
        } catch (SQLException ex) {
            c.close();
            throw ex;
        }
        return c;
    }



    public synchronized void doneConnection(final Connection conn) throws SQLException {
        if (conn != null) {
            // Anything the caller left uncommitted is rolled back first, so only the done script's
            // effects are committed before closing. The connection is closed even if a step fails.
            try {
                conn.rollback();
                applyScript(conn
                        , connDoneScript
                );
                conn.commit();
            } finally {
                conn.close();
            }
        }
    }



    public String getConnectString() {
        return connectString;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return password;
    }

    public String[] getConnInitScript() {
        return connInitScript;
    }

    public String[] getConnDoneScript() {
        return connDoneScript;
    }


    /**
     * Filled once by parseOrcaleConnStr. After the host is set, the connect string is not parsed
     * again, even if getConnection has changed it since.
     */
    private String oraHost;
    private int oraPort;
    private String oraSrv;

    private void parseOrcaleConnStr() {
        if (oraHost != null) return;

        final String connStr = getConnectString();
        int sp = connStr.indexOf('@');
        if (sp < 0) return;
        sp++;
        int ep = connStr.indexOf(':', sp);
        if (ep < 0) return;
        oraHost = connStr.substring(sp, ep);
        sp = ep + 1;
        ep = connStr.indexOf(':', sp);
        if (ep < 0) return;
        final String portStr = connStr.substring(sp, ep);
        try {
            oraPort = Integer.parseInt(portStr);
        }
        catch (Exception ex) {
            return;
        }
        oraSrv = connStr.substring(ep + 1);

    }

    public String getOracleTNSConnectString() {
        parseOrcaleConnStr();
        // Returns null unless all three parts were parsed, e.g. "x:@dbhost:1521:ORCL" becomes a
        // description with host dbhost, port 1521 and SID ORCL.
        if (oraSrv == null) return null;
        return
                "(description="
                        + "(address=" +
                        "(protocol=tcp)" +
                        "(host=" + oraHost + ")" +
                        "(port=" + oraPort + ")" +
                        ")" +
                        "(connect_data=" +
                        "(SID=" + oraSrv + ")" +
                        ")" +
                        ")";
    }


}
