/*
 * Implements the explorer's four metadata queries with standard DatabaseMetaData calls, passing
 * null catalog and schema so neither narrows the search. Each method copies its result set into
 * plain holder objects and closes it, and AbstractSchExplorer turns those into tables, key
 * positions and references.
 */
package ru.sydatro.db.schexp;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Explores database schema using JDBC facilities.
 */
public class JDBCSchExplorer extends AbstractSchExplorer {

    public JDBCSchExplorer(final Connection conn) {
        super(conn);
    }


    public JDBCSchExplorer(final Connection conn, final WarningListener warnListener) {
        super(conn, warnListener);
    }


    /**
     * Only objects of these types are found by findTableData.
     */
    private final static String[] TAB_TYPES = new String[]{"TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY",
        "ALIAS", "SYNONYM",};


    /**
     * The name is passed to getTables as a pattern and the first row wins; the name comes from
     * TABLE_NAME and the description from REMARKS, and null is returned when there is no match.
     */
    TableData findTableData(final String tableName) throws SQLException {
        TableData ret = null;
        final ResultSet rs = conn.getMetaData().getTables(null, null, tableName, TAB_TYPES);
        try {
            if (rs.next()) {
                rs.getString(3);
                ret = new TableData(rs.getString(3), rs.getString(5));
            }
        } finally {
            rs.close();
        }
        return ret;
    }


    /**
     * Keeps rows in driver order, which the JDBC contract sorts by ordinal position within a
     * table.
     */
    List getColumnsData(final String tableName) throws SQLException {
        final DatabaseMetaData dmd = conn.getMetaData();
        final ResultSet rs = dmd.getColumns(null, null, tableName, null);
        final List columns = new ArrayList(16);
        while (rs.next()) {
            // TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE,
            // BUFFER_LENGTH, DECIMAL_DIGITS, NUM_PREC_RADIX, NULLABLE, REMARKS, COLUMN_DEF, SQL_DATA_TYPE,
            // SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE, SCOPE_CATALOG,
            // SCOPE_SCHEMA, SCOPE_TABLE, SOURCE_DATA_TYPE
            columns.add(new ColumnData(rs.getShort(5), rs.getString(6), rs.getString(4), rs.getString(12)));
        }
        rs.close();
        return columns;
    }


    SortedSet getPKColumnsData(final String tableName) throws SQLException {
        //TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, KEY_SEQ, PK_NAME
        final TreeSet ret = new TreeSet();
        // The TreeSet sorts rows by KEY_SEQ through PKColumnData.compareTo.
        final ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, tableName);
        while (rs.next()) {
            ret.add(new PKColumnData(rs.getShort(5), rs.getString(4)));
        }
        rs.close();
        return ret;
    }


    List getReferenceData(final String tableName, final boolean imported) throws SQLException {
        final List ret = new ArrayList(4);
        //0=PKTABLE_CAT, 1=PKTABLE_SCHEM, 2=PKTABLE_NAME, 3=PKCOLUMN_NAME,
        //4=FKTABLE_CAT, 5=FKTABLE_SCHEM, 6=FKTABLE_NAME, 7=FKCOLUMN_NAME,
        //8=KEY_SEQ, 9=UPDATE_RULE, 10=DELETE_RULE, 11=FK_NAME, 12=PK_NAME,
        //13=DEFERRABILITY
        final DatabaseMetaData dmd = conn.getMetaData();
        // getString takes 1-based indices, one above the positions listed: 12 FK_NAME, 7
        // FKTABLE_NAME, 8 FKCOLUMN_NAME, 3 PKTABLE_NAME, 4 PKCOLUMN_NAME.
        final ResultSet rs = (imported) ? dmd.getImportedKeys(null, null, tableName) : dmd.getExportedKeys(null, null, tableName);
        while (rs.next()) {
            ret.add(new ReferenceData(rs.getString(12), rs.getString(7), rs.getString(8), rs.getString(3), rs.getString(4)));
        }
        rs.close();
        return ret;
    }
}
