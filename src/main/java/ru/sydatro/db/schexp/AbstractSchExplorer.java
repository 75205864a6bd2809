/*
 * Builds a database schema model of tables, their columns, primary key positions and foreign-key
 * references on top of a JDBC connection, and caches it. Subclasses supply the raw metadata
 * through findTableData, getColumnsData, getPKColumnsData and getReferenceData. getTable looks up
 * the table record through a cache, loads its columns, falls back to a synonym's base table when
 * no columns come back, maps key columns to positions and caches the resulting Table. Reference
 * loading groups metadata rows by constraint name, resolves each group into Table objects through
 * getTable and records it in a shared map. None of the three maps is ever cleared, so results live
 * as long as the explorer.
 */
package ru.sydatro.db.schexp;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

import ru.sydatro.NullObject;

public abstract class AbstractSchExplorer implements SchExplorer {

    private static final TableColumn[] EMPTY_TC_ARRAY = new TableColumn[0];
    private static final ResolvedRelReference[] EMPTY_RRR_ARRAY = new ResolvedRelReference[0];
    /**
     * Used by subclasses and by the synonym and user-defined type lookups; the explorer itself
     * never closes it.
     */
    final Connection conn;
    private final Map tablesMap;
    /**
     * Resolved references keyed by name, filled by every load call across the explorer's lifetime.
     */
    private final Map referencesMap;
    /**
     * Read-only view over referencesMap, so callers holding it also see references loaded later.
     */
    private final Map unmReferencesMap;
    private final WarningListener warnListener;
    /**
     * Caches findTableData results by the name as given, including the ABSENT_TABLE_DATA marker,
     * so a missing table is queried only once.
     */
    private final Map knownTables;

    /**
     * Constructor with dbms connection.  Default {@link WarningListener} implementation is
     * a listener that prints warning messages to {@link System#err}
     * @param conn opened and ready to use dbms connection
     */
    public AbstractSchExplorer(final Connection conn) {
        this(conn, null);
    }


    /**
     * Constructor with dbms connection and {@link WarningListener} implementation
     * @param conn opened and ready to use dbms connection
     * @param warnListener warnning listener. If it is null standard {@link System#err} error printing will be used.
     */
    AbstractSchExplorer(final Connection conn, final WarningListener warnListener) {
        this.conn = conn;
        tablesMap = new HashMap();
        referencesMap = new HashMap();
        unmReferencesMap = Collections.unmodifiableMap(referencesMap);
        // A null listener is replaced by the stderr printer, so warnListener is never null after
        // construction.
        this.warnListener = (warnListener != null) ? warnListener : STD_ERR_WARN_LISTENER;
        knownTables = new HashMap(256);
    }


    public boolean isTableExists(final String tableName) throws SQLException {
        // Compares by identity with the shared absent marker that getTableData stores for unknown
        // names.
        return getTableData(tableName) != ABSENT_TABLE_DATA;
    }


    protected TableData getTableData(final String tableName) throws SQLException {
        TableData ret = (TableData)knownTables.get(tableName);
        if (ret == null) {
            ret = findTableData(tableName);
            // Storing the marker instead of null lets the cache tell "known absent" apart from
            // "not yet looked up".
            if (ret == null) {
                ret = ABSENT_TABLE_DATA;
            }
            knownTables.put(tableName, ret);
        }
        return ret;
    }


    public Map getLoadedReferences() {
        return unmReferencesMap;
    }


    /**
     * Returns null when the table is not found; getTableData turns that into ABSENT_TABLE_DATA.
     */
    abstract TableData findTableData(final String tableName) throws SQLException;

    /**
     * Returns table object for the given table name. Throws exception if it is absent.
     * @param tableName name of the wanted table
     * @return specified table object
     * @throws SQLException database access failed
     * @throws SchExplorerException table is absent
     */
    public synchronized Table getTable(String tableName) throws SQLException {
        Table ret = (Table)tablesMap.get(tableName);
        if (ret == null) {
            final TableData td = getTableData(tableName);
            if (td == ABSENT_TABLE_DATA) {
                // Absent tables fail here rather than yielding null, so every caller of getTable
                // gets a usable Table or an exception.
                throw new SchExplorerException(this, "Table " + tableName + " is not found!");
            }
            String realTableName = td.name;
            TableColumn[] tableColumns = getTableColumns(td.name);
            // An empty column list is taken as a sign of a synonym: columns and primary keys are
            // then read under the base table name, while the Table keeps the requested name.
            if (tableColumns.length == 0) {
                realTableName = getNameForSynonym(tableName);
                if (realTableName == null) {
                    throw new SchExplorerException(this, "Table " + tableName + " is not found because it has no columns!");
                }
                tableColumns = getTableColumns(realTableName);
            }
            int[] primaryKeyIndices = getPKColumnsIndices(realTableName, tableColumns);
            ret = new Table(this, tableName, td.desc, tableColumns, primaryKeyIndices);
            // Later calls for the same key skip all metadata queries; the method is synchronized
            // so two threads do not both build the same table.
            tablesMap.put(ret.getName(), ret);
        }
        return ret;
    }


    public String getNameForSynonym(String name) throws SQLException {
        // Looks up the base table of a synonym by upper-cased name and returns the first match, or
        // null when there is none.
        PreparedStatement ps = conn.prepareStatement("select Table_Name from User_Synonyms where Synonym_Name = upper(:1)");
        ps.setString(1, name);
        final ResultSet rs = ps.executeQuery();
        final String ret = (rs.next()) ? rs.getString(1) : null;
        rs.close();
        ps.close();
        return ret;
    }


    /**
     * Only OTHER type codes are refined, through getUDTs with the type name as pattern across all
     * schemas; every other code is returned unchanged.
     */
    protected int tuneJavaSQLType(int jType, String typeName) throws SQLException {
        if (jType == Types.OTHER) {
            ResultSet rs = conn.getMetaData().getUDTs(null, "%", typeName, null);
            if (rs.next()) {
                int dataType = rs.getInt(5);
                // A matching UDT becomes STRUCT only when its fifth column, the type code, is
                // STRUCT; otherwise OTHER is kept.
                if (dataType == Types.STRUCT) {
                    jType = Types.STRUCT;
                }
            } else {
                // no UDT found for the type name: treat it as an array
                jType = Types.ARRAY;
            }
            rs.close();
        }
        return jType;
    }


    /**
     * One row of column metadata from getColumnsData, later turned into a TableColumn by
     * getTableColumns.
     */
    static class ColumnData {

        private final short jSQLCode;
        private final String sqlTypeName;
        private final String columnName;
        private final String desc;

        ColumnData(short jSQLCode, String sqlTypeName, String columnName, String desc) {
            this.jSQLCode = jSQLCode;
            this.sqlTypeName = sqlTypeName;
            this.columnName = columnName;
            this.desc = desc;
        }
    }


    /**
     * The list order fixes column positions, which primary key indices and reference column
     * indices then point into.
     */
    abstract List getColumnsData(String tableName) throws SQLException;


    /**
     * Builds one TableColumn per ColumnData in list order, refining each type code; an empty list
     * gives an empty array, which getTable treats as a possible synonym.
     */
    public synchronized TableColumn[] getTableColumns(final String tableName) throws SQLException {
        final List columnsData = getColumnsData(tableName);
        final TableColumn[] ret = new TableColumn[columnsData.size()];
        for (int i = 0; i < ret.length; i++) {
            final ColumnData cd = (ColumnData)columnsData.get(i);
            ret[i] = new TableColumn(cd.columnName, cd.desc, tuneJavaSQLType(cd.jSQLCode, cd.sqlTypeName), cd.sqlTypeName);
        }
        return ret;
    }

    /**
     * Returns PKColumnData entries sorted by key sequence; an empty set means the table has no
     * primary key.
     */
    abstract SortedSet getPKColumnsData(String tableName) throws SQLException;


    /**
     * One primary key column with its position in the key.
     */
    final static class PKColumnData implements Comparable {

        final short seq;
        final String columnName;

        PKColumnData(short seq, String columnName) {
            this.seq = seq;
            this.columnName = columnName;
        }

        /**
         * Orders by key sequence only, so two entries with the same seq compare equal and a
         * TreeSet keeps just the first.
         */
        public final int compareTo(Object o) {
            return seq - ((PKColumnData)o).seq;
        }
    }


    /**
     * Maps key columns, in key sequence order, to their positions in tabColumns by exact,
     * case-sensitive name match.
     */
    public synchronized int[] getPKColumnsIndices(String tableName, TableColumn[] tabColumns) throws SQLException {
        final SortedSet columns = getPKColumnsData(tableName);
        final int[] ret;
        if (columns.size() < 1) {
            if (warnListener != null) {
                warnListener.acceptWarning("Caution: table " + tableName + " has no primary key!");
            }
            // Without a primary key every column counts as part of the key: three columns give {0,
            // 1, 2}.
            ret = new int[tabColumns.length];
            for (int i = 0; i < tabColumns.length; i++) {
                ret[i] = i;
            }
        } else {
            ret = new int[columns.size()];
            final Iterator it = columns.iterator();
            for (int i = 0; i < ret.length; i++) {
                // Linear search per key column; for columns [ID, CODE, NAME] and key entries (1,
                // CODE), (2, ID) the result is {1, 0}.
                int colInd = 0;
                final PKColumnData pcd = (PKColumnData)it.next();
                do {
                    if (tabColumns[colInd].getName().equals(pcd.columnName)) {
                        break;
                    }
                    colInd++;
                } while (colInd < tabColumns.length);
                if (colInd >= tabColumns.length) {
                    // A key column missing from the column list aborts the whole table load.
                    throw new SchExplorerException(this, "Primary key column " + pcd.columnName
                            + " from table " + tableName + " is not found in table`s columns " + Arrays.asList(tabColumns));
                }
                ret[i] = colInd;
            }
        }
        return ret;
    }


    public ResolvedRelReference[] loadTableImportedReferences(String tableName) throws SQLException {
        // Imported references are those where tableName holds the foreign key; exported ones are
        // those pointing at tableName.
        return loadTableReferences(tableName, true);
    }

    public ResolvedRelReference[] loadTableExportedReferences(String tableName) throws SQLException {
        return loadTableReferences(tableName, false);
    }


    /**
     * One metadata row, pairing a single foreign-key column with the primary-key column it refers
     * to within the constraint fkName.
     */
    static class ReferenceData {
        private final String fkName;
        private final String fkTableName;
        private final String fkTableColumnName;
        private final String pkTableName;
        private final String pkTableColumnName;

        ReferenceData(String fkName, String fkTableName, String fkTableColumnName, String pkTableName, String pkTableColumnName) {
            this.fkName = fkName;
            this.fkTableName = fkTableName;
            this.fkTableColumnName = fkTableColumnName;
            this.pkTableName = pkTableName;
            this.pkTableColumnName = pkTableColumnName;
        }
    }
    
    
    /**
     * The accumulator groups only consecutive rows, so all rows of one constraint must be adjacent
     * in the returned list.
     */
    abstract List getReferenceData(String tableName, boolean imported) throws SQLException;


    private ResolvedRelReference[] loadTableReferences(String tableName, boolean imported) throws SQLException {
        final ReferencesAccumulator refsAccum = new ReferencesAccumulator();
        for (Iterator it = getReferenceData(tableName, imported).iterator(); it.hasNext();) {
            final ReferenceData rd = (ReferenceData)it.next();
            refsAccum.addReferenceData(rd);
        }
        // loadDone must run after the last row, or the final constraint would stay pending and be
        // dropped.
        refsAccum.loadDone();
        return refsAccum.getResolvedReferences();
    }
    

    private final static WarningListener STD_ERR_WARN_LISTENER = new WarningListener() {
        public void acceptWarning(String warnString) {
            System.err.println(warnString);
        }
    };


    private static String nvl(String s1, String s2) {
        return ((s1 != null) && (s1.length() > 0)) ? s1 : s2;
    }


    /**
     * Collects consecutive rows with the same constraint name into one UnresolvedRelReference,
     * then resolves them all into Table-based references.
     */
    private class ReferencesAccumulator {

        private String curFKName = "";
        private String curFKTable = null;
        private String curPKTable = null;
        private final List curFKCols = new ArrayList(3);
        private final List curPKCols = new ArrayList(3);
        private final Map references = new HashMap();

        
        ReferencesAccumulator() {
        }


        /**
         * Flushes the pending constraint, if any, into references and resets state; a null
         * curFKTable means nothing is pending.
         */
        private void addUnresolved() {
            if (curFKTable == null) {
                return;
            }
            final UnresolvedRelReference r = new UnresolvedRelReference(curFKName, curFKTable, curPKTable,
                    (String[])curFKCols.toArray(NullObject.EMPTY_STRING_ARRAY), (String[])curPKCols.toArray(NullObject.EMPTY_STRING_ARRAY));
            final UnresolvedRelReference old = (UnresolvedRelReference)references.put(curFKName, r);
            // A repeated constraint name is only warned about when it matches the earlier one, and
            // aborts the load when it differs.
            if (old != null) {
                if (warnListener != null) {
                    warnListener.acceptWarning("CAUTION: duplicate unresolved reference=" + r + ", existing=" + old);
                }
                if (!old.equals(r)) {
                    throw new SchExplorerException(AbstractSchExplorer.this, "ERROR! Duplicate unresolved reference " + curFKName + " found and it is not equals with existing!"
                            + " Current=" + r + ", old=" + old);
                }
            }
            // Reset so the next constraint starts with empty column lists.
            curPKCols.clear();
            curFKCols.clear();
            curFKName = "";
            curPKTable = null;
            curFKTable = null;
        }

        
        void addReferenceData(final ReferenceData rd) {
            // A new name closes the previous group: rows (FK_A, c1), (FK_A, c2), (FK_B, c3) give
            // FK_A with two column pairs, while FK_B stays pending until the next change or
            // loadDone.
            if (!rd.fkName.equals(curFKName)) {
                addUnresolved();
                curFKName = rd.fkName;
                curPKTable = rd.pkTableName;
                curFKTable = rd.fkTableName;
            }
            curPKCols.add(rd.pkTableColumnName);
            curFKCols.add(rd.fkTableColumnName);
        }

        
        void loadDone() {
            addUnresolved();
        }

        
        /**
         * Must be called after loadDone; getTable may throw here if a referenced table cannot be
         * found.
         */
        ResolvedRelReference[] getResolvedReferences() throws SQLException {
            final int s = references.size();
            if (s == 0) {
                return EMPTY_RRR_ARRAY;
            }
            final ResolvedRelReference[] retArr = new ResolvedRelReference[s];
            int curIndex = 0;
            // Every branch either fills the next slot or throws, so the array comes back full; its
            // order follows HashMap iteration and is unspecified.
            for (Iterator it = references.values().iterator(); it.hasNext();) {
                final UnresolvedRelReference cr = (UnresolvedRelReference)it.next();
                final Table fkTable = getTable(cr.fkTable);
                final Table pkTable = getTable(cr.pkTable);
                final ResolvedRelReference rr = new ResolvedRelReference(cr.getDesc(), fkTable, pkTable,
                        fkTable.getColumnsIndices(cr.fkColumns), pkTable.getColumnsIndices(cr.pkColumns));
                // A reference seen in an earlier call is reused when equal, so callers share one
                // instance per name; a conflicting definition throws.
                final ResolvedRelReference exRR = (ResolvedRelReference)referencesMap.get(rr.getName());
                if (exRR == null) {
                    retArr[curIndex++] = rr;
                    referencesMap.put(rr.getName(), rr);
                } else if (!exRR.equals(rr)) {
                    throw new SchExplorerException(AbstractSchExplorer.this, "ERROR! Duplicate resolved reference " + rr.getName() + " found and it is not equals with existing!"
                            + " Current=" + rr + ", old=" + exRR);
                } else {
                    retArr[curIndex++] = exRR;
                }
            }
            return retArr;
        }
    }


    /**
     * Loads the same table and its references through the JDBC-metadata explorer and another
     * explorer on one connection, then prints whether the results are equal; the array comparisons
     * depend on element order.
     */
    private static void test1(Connection dbmsSession) throws SQLException {
        final SchExplorer je = new ru.sydatro.db.schexp.JDBCSchExplorer(dbmsSession);
        final Table jt = je.getTable("INGREDIENTS");
        final ResolvedRelReference[] jer = je.loadTableExportedReferences("INGREDIENTS");
        final ResolvedRelReference[] jir = je.loadTableImportedReferences("INGREDIENTS");
        final SchExplorer oe = new OracleSchExplorer(dbmsSession);
        final Table ot = oe.getTable("INGREDIENTS");
        final ResolvedRelReference[] oer = oe.loadTableExportedReferences("INGREDIENTS");
        final ResolvedRelReference[] oir = oe.loadTableImportedReferences("INGREDIENTS");
        System.out.println("tables = " + jt.equals(ot));
        System.out.println("er = " + java.util.Arrays.equals(oer, jer));
        System.out.println("ir = " + java.util.Arrays.equals(oir, jir));
    
    }

    public static void main(String[] args) {
        // Sets the English locale before the driver is loaded, registers the driver, opens a
        // session, runs the comparison and prints any exception.
        Locale.setDefault(Locale.ENGLISH);
        try {
            Driver dbmsDrv = (Driver)Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            DriverManager.registerDriver(dbmsDrv);
            Connection dbmsSession = DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:1521:ora", "dbuser", "<password>");
            test1(dbmsSession);
            dbmsSession.close();
        } catch (Exception ex) {
            System.out.println("ERROR: " + ex);
            ex.printStackTrace();
        }
        System.out.println("done...");
    }
}
