/*
 * Contract for loading table metadata and key references by table name. It includes a factory that
 * picks, for a given connection, either the Oracle dictionary-based explorer or the generic JDBC
 * one.
 */
package ru.sydatro.db.schexp;

import java.sql.Connection;
import java.sql.SQLException;

public interface SchExplorer {
	static final SchExplorer.TableData ABSENT_TABLE_DATA =
		new SchExplorer.TableData(" ----", "\u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0443\u044e\u0449\u0430\u044f \u0442\u0430\u0431\u043b\u0438\u0446\u0430");
	class TableData {
		final String name;
		final String desc;

		TableData(String name, String desc) {
			this.name = name;
			this.desc = desc;
		}
	}
	
	class Factory {
		public static SchExplorer newSchExplorer(Connection dbmsSession) {
			return newSchExplorer(dbmsSession, null);
		}
			
		/**
		 * Oracle is chosen when the connection's class name contains lowercase "oracle" and no
		 * system property named JDBCSchExplorer is set, whatever its value. A null listener is
		 * passed on unchanged.
		 */
		public static SchExplorer newSchExplorer(Connection dbmsSession, WarningListener wl) {
			if (dbmsSession.getClass().getName().indexOf("oracle") >= 0&& 
					!(System.getProperties().containsKey("JDBCSchExplorer"))) {
				return new OracleSchExplorer(dbmsSession, wl);
			} else {
				return new JDBCSchExplorer(dbmsSession, wl);
			}
		}
	}

	ResolvedRelReference[] loadTableImportedReferences(String tableName) throws SQLException;
	ResolvedRelReference[] loadTableExportedReferences(String tableName) throws SQLException;

	Table getTable(String tableName) throws SQLException;

	boolean isTableExists( String tableName) throws SQLException;
	
}
