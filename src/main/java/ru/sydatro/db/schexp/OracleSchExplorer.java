/*
 * Reads table, column, primary-key and foreign-key metadata for the current Oracle user from the
 * USER_* dictionary views. Each loader binds the table name as its query's only parameter, walks
 * the rows and wraps each one in a data holder. It closes the result set and the statement before
 * returning. All queries run on the inherited conn.
 */
package ru.sydatro.db.schexp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class OracleSchExplorer extends AbstractSchExplorer {
	/**
	 * The comment column is always null, so TableData gets no description. The name must match the
	 * dictionary spelling exactly.
	 */
	private final static String LOAD_TABLE_PS_DEF_VAL =
		"select o.object_name table_name, null Comments\n" +
		"from user_objects o\n" +
		"where\n" +
		"  o.object_name = :1 and\n" +
		"  o.object_type in (\n" +
		"    'xxx', 'TABLE', 'VIEW', 'SYSTEM TABLE', 'GLOBAL TEMPORARY', 'LOCAL TEMPORARY', 'ALIAS', 'SYNONYM'\n" +
		"  )";

	/**
	 * DECODE maps the Oracle type name to an integer code: for example 'VARCHAR2' gives 12, and
	 * any type not listed gives 1111. Ordering by column_id keeps the table's column order.
	 */
	private final static String LOAD_TABCOLS_PS_DEF_VAL =
	"select\n" + 
	"  t.column_name AS column_name, --4\n" + 
	"  DECODE (\n" + 
	"    t.data_type,\n" + 
	"    'CHAR', 1,\n" + 
	"    'VARCHAR2', 12,\n" + 
	"    'NUMBER', 3,\n" + 
	"    'LONG', -1,\n" + 
	"    'DATE', 93,\n" + 
	"    'RAW', -3,\n" + 
	"    'LONG RAW', -4,\n" + 
	"    1111\n" + 
	"  ) AS data_type, --5\n" +
	"  t.data_type AS type_name --6\n" +
	"from user_tab_columns t\n" + 
	"where\n" + 
	"  t.table_name = :1\n" + 
	"order by column_id\n" + 
	"";

	/**
	 * Each row gives one primary-key column together with its position in the key.
	 */
	private final static String LOADTABPK_PS_DEF_VAL =
		"select\n" +
		"  c.column_name,\n" +
		"  c.position AS key_seq\n" +
		"from user_cons_columns c, user_constraints k\n" +
		"where\n" +
		"  k.constraint_type = 'P' and\n" +
		"  k.table_name = :1 and\n" +
		"  k.constraint_name = c.constraint_name and\n" +
		"  k.table_name = c.table_name and\n" +
		"  k.owner = c.owner";

	/**
	 * Each row pairs one foreign-key column of the bound table with the primary-key column at the
	 * same position, so a two-column key gives two rows sharing one fk_name. Foreign keys that
	 * point at constraints other than primary keys are not found.
	 */
	private final static String LOAD_IMP_KEYS_PS_DEF_VAL = 
		"select\n" + 
		"  p.table_name AS pktable_name, --3\n" +  
		"  pc.column_name AS pkcolumn_name,  --4\n" +
		"  f.table_name AS fktable_name,  -- 7\n" +
		"  fc.column_name AS fkcolumn_name,  --8\n" +
		"  f.constraint_name AS fk_name  --12\n" +
		"from\n" +
		"  user_cons_columns pc,\n" +
		"  user_constraints p,\n" +
		"  user_cons_columns fc,\n" +
		"  user_constraints f\n" +
		"where\n" +
		"  f.table_name = :1 and\n" +
		"  f.constraint_type = 'R' and\n" +
		"  p.owner = f.r_owner and\n" +
		"  p.constraint_name = f.r_constraint_name and\n" +
		"  p.constraint_type = 'P' and\n" +
		"  pc.owner = p.owner and\n" +
		"  pc.constraint_name = p.constraint_name and\n" +
		"  pc.table_name = p.table_name and\n" +
		"  fc.owner = f.owner and\n" +
		"  fc.constraint_name = f.constraint_name and\n" +
		"  fc.table_name = f.table_name and\n" +
		"  fc.position = pc.position\n" +
		"ORDER BY p.table_name, fc.position";
	
	/**
	 * Uses the same join, but filters on the referenced table, so it lists the foreign keys
	 * elsewhere that point at this table.
	 */
	private final static String LOAD_EXP_KEYS_PS_DEF_VAL = 
		"select /* exported */\n" + 
		"  p.table_name AS pktable_name, --3\n" + 
		"  pc.column_name AS pkcolumn_name, --4\n" + 
		"  f.table_name AS fktable_name, --7\n" + 
		"  fc.column_name AS fkcolumn_name, --8\n" + 
		"  f.constraint_name AS fk_name --12\n" + 
		"from\n" + 
		"  user_cons_columns pc,\n" + 
		"  user_constraints p,\n" + 
		"  user_cons_columns fc,\n" + 
		"  user_constraints f\n" + 
		"where\n" + 
		"  p.table_name = :1 and\n" + 
		"  f.constraint_type = 'R' and\n" +
		"  p.owner = f.r_owner and\n" + 
		"  p.constraint_name = f.r_constraint_name and\n" +
		"  p.constraint_type = 'P' and\n" + 
		"  pc.owner = p.owner and\n" + 
		"  pc.constraint_name = p.constraint_name and\n" + 
		"  pc.table_name = p.table_name and\n" + 
		"  fc.owner = f.owner and\n" + 
		"  fc.constraint_name = f.constraint_name and\n" + 
		"  fc.table_name = f.table_name and\n" + 
		"  fc.position = pc.position\n" + 
		"order by f.table_name, fc.position\n" +
		"";

	
	public OracleSchExplorer(Connection conn) {
		super(conn);
	}

	OracleSchExplorer(Connection conn, WarningListener warnListener) {
		super(conn, warnListener);
	}

	/**
	 * Returns null when no object matches; otherwise only the first row is used.
	 */
	SchExplorer.TableData findTableData(String tableName) throws SQLException {
		TableData ret = null;
		PreparedStatement ps = conn.prepareStatement(LOAD_TABLE_PS_DEF_VAL);
		ps.setString(1, tableName);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			ret = new TableData(rs.getString(1), rs.getString(2));
		}
		rs.close();
		ps.close();
		return ret;
	}
	
	/**
	 * An unknown table gives an empty list. The type code is read as a short, and 1111 fits in
	 * that range.
	 */
	List getColumnsData(String tableName) throws SQLException {
		List ret = new ArrayList(16);
		PreparedStatement ps = conn.prepareStatement(LOAD_TABCOLS_PS_DEF_VAL);
		ps.setString(1, tableName);
		ResultSet rs = ps.executeQuery();
		while(rs.next()) {
			ret.add(new ColumnData(rs.getShort(2), rs.getString(3), rs.getString(1), null));
		}
		rs.close();
		ps.close();
		return ret;
	}

	/**
	 * The query has no ORDER BY, so any ordering comes from how PKColumnData compares. A table
	 * without a primary key gives an empty set.
	 */
	SortedSet getPKColumnsData(String tableName) throws SQLException {
		SortedSet ret = new TreeSet();
		PreparedStatement ps = conn.prepareStatement(LOADTABPK_PS_DEF_VAL);
		ps.setString(1, tableName);
		ResultSet rs = ps.executeQuery();
		while(rs.next()) {
			ret.add(new PKColumnData(rs.getShort(2), rs.getString(1)));	
		}
		rs.close();
		ps.close();
		return ret;
	}

	/**
	 * Both queries return the same column layout, so a single row mapping serves either direction.
	 */
	List getReferenceData(String tableName, boolean imported) throws SQLException {
		PreparedStatement ps;
		List ret = new ArrayList(32);
		ps = 
			conn.prepareStatement(imported ? LOAD_IMP_KEYS_PS_DEF_VAL : LOAD_EXP_KEYS_PS_DEF_VAL);
		ps.setString(1, tableName);
		ResultSet rs = ps.executeQuery();
		while(rs.next()) {
			// Arguments are result columns 5, 3, 4, 1 and 2: fk_name, fktable_name, fkcolumn_name,
			// pktable_name and pkcolumn_name.
			ret.add(new ReferenceData(rs.getString(5), rs.getString(3), rs.getString(4), rs.getString(1), rs.getString(2)));
		}
		rs.close();
		ps.close();
		return ret;
	}
}
