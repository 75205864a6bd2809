/*
 * Tests the connector, named statements, schema explorer and generic row factories against one
 * in-memory H2 database. configure runs once before any test. It stores the connector and
 * connection-factory settings as system properties and builds the dept and emp tables through
 * plain JDBC. Every test then opens its connection by the alias h2t and shares those rows, and the
 * row test rolls its changes back before closing.
 */
package ru.sydatro.db.defined;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.sydatro.UnexpectedException;
import ru.sydatro.db.StatementSQLException;
import ru.sydatro.db.StatementsPool;
import ru.sydatro.db.Utils;
import ru.sydatro.db.defined.uf.UFRowFactoriesFactory;
import ru.sydatro.db.defined.uf.UFRowFactory;
import ru.sydatro.db.schexp.JDBCSchExplorer;
import ru.sydatro.db.schexp.ResolvedRelReference;
import ru.sydatro.db.schexp.SchExplorer;
import ru.sydatro.db.schexp.SchExplorerException;
import ru.sydatro.db.schexp.Table;
import ru.sydatro.db.uf.UnRow;
import ru.sydatro.db.uf.UnRowPKey;
import ru.sydatro.db.uf.UnTable;
import ru.sydatro.db.uf.jdbc.JDBCUnTablesAdapter;

/**
 * The database library on H2 in Oracle mode, configured through the settings system properties.
 */
public class DatabaseTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * the tables made in configure survive for later connections. MODE=Oracle enables Oracle-style
     * syntax such as varchar2 and number.
     */
    static final String URL = "jdbc:h2:mem:dbtest;MODE=Oracle;DB_CLOSE_DELAY=-1";

    /**
     * Builds the key as "object~group class name~setting". For example, set("X", S.class, "N", v)
     * stores v under "X~<name of S>~N", the same layout SetsNode uses.
     */
    static void set(String obj, Class group, String setting, String value) {
        System.setProperty(obj + '~' + group.getName() + '~' + setting, value);
    }

    static File script(String text) throws Exception {
        // Each script goes to a fresh temporary file whose path is then given as a setting.
        File f = File.createTempFile("script", ".sql");
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @BeforeClass
    public static void configure() throws Exception {
        set(DBMSConnector.class.getName(), DBMSConnector.Settings.class, "DBMS_ALIASES", "h2t");
        set(DBMSConnector.class.getName(), DBMSConnector.Settings.class, "DBMS_DRIVERS", "org.h2.Driver");
        // The settings object name joins the factory class name, "_4_" and the alias, tying these
        // settings to the alias h2t.
        String f = PredefinedConnFactory.class.getName() + "_4_h2t";
        set(f, PredefinedConnFactory.Settings.class, "CONNECT_STRING", URL);
        set(f, PredefinedConnFactory.Settings.class, "USER_NAME", "sa");
        set(f, PredefinedConnFactory.Settings.class, "INIT_SCRIPT_FILE", script(
            "create table if not exists conn_log (what varchar2(10))\n/\n"
            + "insert into conn_log values ('init')\n/\n").getPath());
        set(f, PredefinedConnFactory.Settings.class, "DONE_SCRIPT_FILE", script("insert into conn_log values ('done')\n/\n").getPath());
        // The schema is built through plain JDBC rather than the library, so the tests do not
        // depend on the code under test to set up data.
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
            s.execute("create table dept (id number(5) primary key, name varchar2(20))");
            s.execute("create table emp (id number(5) primary key, dept_id number(5) references dept(id), name varchar2(20))");
            // Department 1 gets two employees (ann, bob) and department 2 one (cid); the counts
            // below rely on these rows.
            s.execute("insert into dept values (1, 'one'), (2, 'two')");
            s.execute("insert into emp values (10, 1, 'ann'), (11, 1, 'bob'), (12, 2, 'cid')");
        }
    }

    /**
     * Gets the connection factory for alias h2t from the shared connector and opens a predefined
     * connection.
     */
    static PredefinedConnection open() {
        return DBMSConnector.getDBMSConnector().getConnectionFactory("h2t").openPredefined();
    }

    /**
     * Each <NAME>_DEF_VAL constant holds the SQL that openStatement("<NAME>") uses, as the
     * getStatementSource assertion below confirms.
     */
    public static class Emps extends DefaultPredefinedConnUser {
        public static final String COUNT_PS_DEF_VAL = "select count(*) from emp where dept_id = ?";
        public static final String BROKEN_PS_DEF_VAL = "select nothing from nowhere";
        Emps(PredefinedConnection c) { super(c); }
        int count(int dept) throws SQLException {
            PreparedStatement ps = openStatement("COUNT_PS");
            ps.setInt(1, dept);
            ResultSet rs = ps.executeQuery();
            try {
                rs.next();
                return rs.getInt(1);
            } finally {
                // Only the result set is closed; the prepared statement stays with the
                // connection's statement pool.
                Utils.closeRS(rs);
            }
        }
    }

    @Test
    public void connectionByAliasRunsNamedStatementsAndScripts() throws Exception {
        // The alias list comes from the DBMS_ALIASES setting made in configure.
        assertArrayEquals(new String[] { "h2t" }, DBMSConnector.getDBMSConnector().getDbmsAliases());
        PredefinedConnection conn = open();
        final List opened = new ArrayList();
        // Records the name of each statement the pool opens.
        conn.getStatementsPool().addListener(e -> {
            if (e.getOper() == StatementsPool.STATEMENT_OPENED) opened.add(e.getStatementName());
        });
        Emps emps = new Emps(conn);
        assertEquals(2, emps.count(1));
        assertEquals(1, emps.count(2));
        // Two counts but only one open: the second call reuses the pooled statement.
        assertEquals(1, opened.size());
        assertEquals(Emps.COUNT_PS_DEF_VAL, emps.getStatementSource("COUNT_PS").trim());

        try {
            // This SQL cannot be prepared, so opening it must fail with the statement's name and
            // source attached.
            emps.openStatement("BROKEN_PS");
            fail();
        } catch (StatementSQLException ex) {
            // endsWith is used because the reported name may carry text before the statement name.
            assertTrue(ex.getStatementName().endsWith("BROKEN_PS"));
            assertEquals(Emps.BROKEN_PS_DEF_VAL, ex.getStatementSource().trim());
        }
        SQLException first = new SQLException("first");
        first.setNextException(new SQLException("second"));
        // The wrapper's next exception is the wrapped exception's own next one, "second", and the
        // chain ends there.
        SQLException next = new StatementSQLException((byte) 1, Boolean.FALSE, "n", "s", first, "d", "p").getNextException();
        assertEquals("second", next.getMessage());
        assertNull(next.getNextException());
        try {
            // A statement name with no matching _DEF_VAL constant must raise UnexpectedException
            // naming it.
            emps.openStatement("MISSING_PS");
            fail();
        } catch (UnexpectedException ex) {
            assertTrue(ex.toString().contains("MISSING_PS"));
        }
        conn.close();

        // After close, the log table is read through a separate plain JDBC connection to see what
        // the scripts wrote.
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("select distinct what from conn_log")) {
            assertEquals("WHAT\ndone\n", Utils.resultSet2String(rs, ','));
        }
    }

    @Test
    public void schExplorerGivesColumnsKeysAndReferences() throws Exception {
        PredefinedConnection conn = open();
        // For this connection the factory must choose the JDBC-metadata explorer.
        SchExplorer ex = SchExplorer.Factory.newSchExplorer(conn.getConnection());
        assertTrue(ex instanceof JDBCSchExplorer);
        // H2 stores unquoted names in upper case, so the table is looked up as "EMP".
        Table emp = ex.getTable("EMP");
        assertEquals(3, emp.getColumns().length);
        // The primary key is the first column, ID.
        assertArrayEquals(new int[] { 0 }, emp.getPKColumnsIndices());
        ResolvedRelReference[] refs = emp.getImportedRefs();
        assertEquals(1, refs.length);
        assertEquals("DEPT", refs[0].getPKTable().getName());
        // The one imported reference runs from DEPT_ID to the DEPT table.
        assertArrayEquals(new String[] { "DEPT_ID" }, refs[0].getFKColumnNames());
        // A missing table gives false from isTableExists but an exception from getTable.
        assertFalse(ex.isTableExists("NO_SUCH_TABLE"));
        try {
            ex.getTable("NO_SUCH_TABLE");
            fail();
        } catch (SchExplorerException e) {
            assertTrue(e.toString(), e.toString().contains("NO_SUCH_TABLE is not found"));
        }
        conn.close();
    }

    @Test
    public void genericRowsSelectUpdateDeleteAndCascade() throws Exception {
        PredefinedConnection conn = open();
        UFRowFactoriesFactory ff = new UFRowFactoriesFactory(conn);
        JDBCUnTablesAdapter tables = new JDBCUnTablesAdapter(conn);
        UnTable emp = tables.getUnTable("EMP");
        UnTable dept = tables.getUnTable("DEPT");
        // Row factories are obtained per table and cast to UFRowFactory to reach the select,
        // update and delete calls.
        UFRowFactory emps = (UFRowFactory) ff.getUnTableRowFactory(emp);
        UFRowFactory depts = (UFRowFactory) ff.getUnTableRowFactory(dept);

        Object part = "d";
        UnRowPKey k1 = new UnRowPKey(new Object[] { part, 1 }), k2 = new UnRowPKey(new Object[] { part, 2 });
        // Keys that differ in their second part are two distinct entries in a sorted set.
        assertEquals(2, new TreeSet(Arrays.asList(k1, k2)).size());
        // The integer 1 and the string "1" compare as equal inside a key.
        assertEquals(0, k1.compareTo(new UnRowPKey(new Object[] { "d", "1" })));
        UnRow ann = emps.selectOne(new UnRowPKey(new Object[] { 10 }));
        // Index 2 is NAME in the column order ID, DEPT_ID, NAME.
        assertEquals("ann", ann.getColumnsData()[2]);
        // Department 1 has ann and bob, hence 2.
        assertEquals(2, emps.getRowsByColumns(new String[] { "DEPT_ID" }, new Object[] { 1 }).length);

        ann.getColumnsData()[2] = "anna";
        // Changing the data array in place and calling update writes one row.
        assertEquals(1, emps.update(ann));
        assertEquals("anna", emps.selectOne(new UnRowPKey(new Object[] { 10 })).getColumnsData()[2]);

        assertEquals(1, emps.delete(new UnRowPKey(new Object[] { 12 })));
        assertNull(emps.selectOne(new UnRowPKey(new Object[] { 12 })));

        // Department 1's row plus its two employees, ann and bob, gives 1 + 2 = 3 deleted rows;
        // cid was already gone and belonged to department 2.
        assertEquals(3, depts.cascadeDelete(new UnRowPKey(new Object[] { 1 }), ff));
        assertEquals(0, emps.getRowsByColumns(new String[] { "DEPT_ID" }, new Object[] { 1 }).length);
        assertEquals(1, depts.getRowsByColumns(new String[] { "NAME" }, new Object[] { "two" }).length);
        // Rolls back so the update and deletes made here are not committed to the shared database.
        conn.rollback();
        conn.close();
    }
}
