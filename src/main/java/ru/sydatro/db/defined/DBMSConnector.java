/*
 * Keeps one process-wide connector that holds the configured DBMS alias list and the registered
 * JDBC drivers, and hands out one connection factory per known alias. getDBMSConnector creates the
 * instance lazily, either as this class or as a subclass named by a system property, and passes it
 * to SettingsManager before publishing it. The inner Settings group maps setting index 1 to the
 * aliases and index 2 to the drivers; both are read and written as space-separated strings.
 * Factories are built on the first request for an alias, configured by the same SettingsManager,
 * and then cached by alias.
 */
package ru.sydatro.db.defined;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.StringTokenizer;

import ru.sydatro.UnexpectedException;
import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.util.sets.IObjectWithSettings;
import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.ReflectSettingsGroup;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;

public class DBMSConnector implements IObjectWithSettings {
	/**
	 * Filled by setDbmsAliases; while empty, isDMBSAliasExists is false for every alias, so
	 * getConnectionFactory throws.
	 */
	private String[] dbmsAliases = new String[0];
	/**
	 * Drivers that setDbmsDrivers created and registered with DriverManager; kept so the next
	 * setting can deregister them first.
	 */
	private Driver[] dbmsDrivers = new Driver[0];

	private final Hashtable connFactories = new Hashtable();

	/**
	 * volatile so that the unsynchronized first check in getDBMSConnector only sees an instance
	 * that is fully assigned.
	 */
	private static volatile DBMSConnector connector = null;

	public static DBMSConnector getDBMSConnector() {
		// Double-checked locking: the outer check avoids the lock once the instance exists, and
		// the inner check stops a second thread from creating another instance, which
		// setDBMSConnector would reject.
		if (connector == null) {
			synchronized (DBMSConnector.class) {
				if (connector == null) {
					// The property key is this class's fully qualified name; its value must name a
					// subclass with a no-arg constructor, otherwise loading or the cast fails and
					// the error is wrapped.
					String connectorName = System.getProperty(DBMSConnector.class.getName());
					DBMSConnector newConn;
					if (connectorName != null) {
						try {
							newConn = (DBMSConnector)Class.forName(connectorName).newInstance();
						} catch (Exception ex) {
							throw new UnexpectedNestedException("DBMSConnector.getDBMSConnector()", "Can not initialize DBMSConnector with name '" + connectorName + "'", ex);
						}
					} else {
						newConn = new DBMSConnector();
					}
					setDBMSConnector(newConn);
				}
			}
		}
		return connector;
	}

	/**
	 * Settings are applied before the field is assigned, so callers of getDBMSConnector never
	 * receive an unconfigured connector; any call once an instance exists throws.
	 */
	protected static void setDBMSConnector(DBMSConnector newConn) {
		if (connector == null) {
			SettingsManager.getManager().apply(newConn);
			connector = newConn;
		} else {
			throw new UnexpectedException("DBMSConnector.setDBMSConnector()", "singleton DBMSConnector already exists - " + connector);
		}
	}

	protected DBMSConnector() {
	}

	/**
	 * Uses the runtime class name, so a subclass chosen through the system property is configured
	 * under its own name.
	 */
	public String getSettingsName() {
		return getClass().getName();
	}

	public ISettingsGroup[] getSettings() {
		return new ISettingsGroup[] {
			new Settings()
		};
	}

	public void notifyAllSettingsDefined() {
	}

	/**
	 * Exact, case-sensitive linear match; null returns false because equals(null) is false.
	 */
	public boolean isDMBSAliasExists(String alias) {
		for (int i = 0; i < dbmsAliases.length; i++) {
			if (dbmsAliases[i].equals(alias)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Overridable hook for supplying a factory subclass; getConnectionFactory calls it at most
	 * once per alias while the cache holds the result.
	 */
	protected PredefinedConnFactory createFactory(String dbmsAlias) {
		return new PredefinedConnFactory(dbmsAlias);
	}

	/**
	 * With aliases "a b", the first call for "a" creates, configures and caches a factory, and
	 * later calls return the cached one; "c" throws.
	 */
	public final PredefinedConnFactory getConnectionFactory(String dbmsAlias) {
		if (isDMBSAliasExists(dbmsAlias)) {
			PredefinedConnFactory ret = (PredefinedConnFactory)connFactories.get(dbmsAlias);
			if (ret == null) {
				SettingsManager.getManager().apply(ret = createFactory(dbmsAlias));
				connFactories.put(dbmsAlias, ret);
			}
			return ret;
		}
		throw new UnexpectedException(this, "Error while getConnectionFactory(\"" + dbmsAlias + "\") - such alias is absent!");
	}

	public String[] getDbmsAliases() {
		// Returns a copy, so callers cannot change the configured aliases.
		return dbmsAliases.clone();
	}

	/**
	 * Produces the same format setDbmsAliases parses, e.g. {"a","b"} gives "a b".
	 */
	public String getDbmsAliasesAsString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dbmsAliases.length; i++) {
			sb.append(dbmsAliases[i]);
			if (i < dbmsAliases.length - 1) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	private void setDbmsAliases(String aliases) {
		// Only spaces separate tokens and empty tokens are skipped, so " a  b " gives {"a","b"}
		// and an empty string gives no aliases.
		StringTokenizer st = new StringTokenizer(aliases.trim(), " ");
		dbmsAliases = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) {
			dbmsAliases[i] = st.nextToken();
		}
	}

	public Driver[] getDbmsDrivers() {
		return dbmsDrivers.clone();
	}

	/**
	 * Written as driver class names, matching the format setDbmsDrivers parses.
	 */
	public String getDbmsDriversAsString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dbmsDrivers.length; i++) {
			sb.append(dbmsDrivers[i].getClass().getName());
			if (i < dbmsDrivers.length - 1) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	private void deregisterDrivers() {
		for (int i = 0; i < dbmsDrivers.length; i++) {
			String drvName = dbmsDrivers[i].getClass().getName();
			try {
				DriverManager.deregisterDriver(dbmsDrivers[i]);
			} catch (Exception ex) {
				throw new UnexpectedNestedException(this, "Error while deregister driver '" + drvName + "'", ex);
			}
		}
		dbmsDrivers = new Driver[0];
	}

	private void setDbmsDrivers(String drivers) {
		// Previously registered drivers are removed first, so replacing the setting leaves only
		// the new drivers registered.
		deregisterDrivers();
		StringTokenizer st = new StringTokenizer(drivers.trim(), " ");
		dbmsDrivers = new Driver[st.countTokens()];
		for (int i = 0; st.hasMoreTokens();) {
			String driverName = st.nextToken();
			try {
				// The index advances inside the assignment, so each new driver is stored in the
				// next slot before it is registered.
				DriverManager.registerDriver(dbmsDrivers[i++] = (Driver)Class.forName(driverName).newInstance());
			} catch (Exception ex) {
				throw new UnexpectedNestedException(this, "Error while setting DBMS driver '" + driverName + "'", ex);
			}
		}
	}

	/**
	 * The index constants are what get and set switch on; any other index throws.
	 */
	public final class Settings extends ReflectSettingsGroup {
		public static final int DBMS_ALIASES_IND = 1;
		public static final String DBMS_ALIASES_DEF_VAL = "local_oracle";
		public static final String DBMS_ALIASES_DESC = "Перечень aliases баз данных, с которыми может работать приложение. Каждый alias не должен содержать пробелов. Alias-ы разделяются пробелами.";

		public static final int DBMS_DRIVERS_IND = 2;
		public static final String DBMS_DRIVERS_DEF_VAL = "oracle.jdbc.driver.OracleDriver";
		public static final String DBMS_DRIVERS_DESC = "Полные имена java-классов, реализующих JDBC-инерфейс для соединений с DBMS от,  возможно, различных производителей. Имена разделятся пробелами.";

		public Object get(SettingDescription setDesc) {
			switch (setDesc.getIndex()) {
				case DBMS_ALIASES_IND:
					return getDbmsAliasesAsString();
				case DBMS_DRIVERS_IND:
					return getDbmsDriversAsString();
				default:
					throw new UnexpectedException(this, "Unknown SettingDescription to get: " + setDesc);
			}
		}

		public void set(SettingDescription setDesc, Object value) {
			// Dereferences value before the switch, so a null value fails with
			// NullPointerException whatever the index.
			value.toString();
			switch (setDesc.getIndex()) {
				case DBMS_ALIASES_IND:
					setDbmsAliases(value.toString());
					break;
				case DBMS_DRIVERS_IND:
					setDbmsDrivers(value.toString());
					break;
				default:
					throw new UnexpectedException(this, "Unknown SettingDescription to set: " + setDesc + ", value to set=" + value);
			}
		}
	}
}
