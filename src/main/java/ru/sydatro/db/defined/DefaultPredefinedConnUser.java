/*
 * Base class for components that run named, predefined SQL statements through a shared
 * PredefinedConnection; the statement descriptions also serve as this group's settings. Statement
 * lookup, opening and closing all go through the connection, passing this user. The inner
 * executors plug into the Utils execution routines. PredefinedLVSQLExecutor is a plain callback,
 * while PredefinedPreparedStatementExecutor is also a runnable process: it holds the JDBC
 * connection as its lock from construction until completion or error, reports progress and
 * cancellation, and feeds an optional static profiler. SimpleDetailIDsFinder and selectAll build
 * on it to group detail IDs by master and to collect one object per row.
 */
package ru.sydatro.db.defined;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.IPreparedStatementExecutor;
import ru.sydatro.db.LVSQLExecutor;
import ru.sydatro.db.StatementSQLException;
import ru.sydatro.db.Utils;
import ru.sydatro.jext.ImmutableStore;
import ru.sydatro.util.colls.MapUtils;
import ru.sydatro.util.sets.ReflectSettingsGroupDesc;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.slp.AbstractSLProcess;
import ru.sydatro.util.slp.SLProcessEvent;

public abstract class DefaultPredefinedConnUser extends ReflectSettingsGroupDesc implements IPredefinedConnUser {
	/**
	 * Shared connection; each statement call below delegates to it with this as the user.
	 */
	protected final PredefinedConnection conn;

	protected DefaultPredefinedConnUser(PredefinedConnection conn) {
		this(conn, null);
	}

	/**
	 * Merges typeMap into the connection's current type map instead of replacing it, so existing
	 * mappings stay; null skips the step.
	 */
	protected DefaultPredefinedConnUser(PredefinedConnection conn, Map typeMap) {
		this.conn = conn;
		if (typeMap != null) {
			Connection c = conn.getConnection();
			try {
				Map m = c.getTypeMap();
				m.putAll(typeMap);
				c.setTypeMap(m);
			} catch (SQLException ex) {
				throw new UnexpectedNestedException(this, "A problem detected while addind type map: " + typeMap, ex);
			}
		}
	}

	public Connection getConnection() {
		return conn.getConnection();
	}

	/**
	 * The settings framework reads the group name and descriptions through these final methods,
	 * which forward to overridable ones that default to the reflective superclass behaviour.
	 */
	public final String getSettingsGroupName() {
		return getPreConnUserName();
	}

	public final SettingDescription[] getSettingsDescriptions() {
		return getSqlStatementsDescriptions();
	}

	public String getPreConnUserName() {
		return super.getSettingsGroupName();
	}

	public SettingDescription[] getSqlStatementsDescriptions() {
		return super.getSettingsDescriptions();
	}

	public final String getStatementSource(String statementName) {
		return conn.getStatementSource(this, statementName);
	}

	protected final PreparedStatement openStatement(String statementName) throws SQLException {
		return conn.openStatement(this, statementName);
	}

	protected final void closeStatement(String statementName) throws SQLException {
		conn.closeStatement(this, statementName);
	}

	public final boolean isStatementCallable(String statementName) {
		return conn.isStatementCallable(this, statementName);
	}

	public void register() {
		conn.addUser(this);
	}

	/**
	 * Empty hook; subclasses override it to act before the transaction ends, with isCommit telling
	 * commit from rollback.
	 */
	public void beforeEndTransaction(boolean isCommit) {
	}

	/**
	 * Opens its statement by name on every prepareStatement call and closes it after execution
	 * only when isStatementClosable returns true.
	 */
	public abstract class PredefinedLVSQLExecutor implements LVSQLExecutor {
		public abstract String getPreparedStatementName() throws SQLException;

		public abstract String getPreparedStatementDesc() throws SQLException;

		public boolean processResultSet(ResultSet result) throws SQLException {
			return false;
		}

		public void processUpdateCount(int updateCount) throws SQLException {
		}

		/**
		 * Когда данный метод возвращает true, объект Statement закрывается по
		 * завершении выполнения.
		 */
		public boolean isStatementClosable() throws SQLException {
			return false;
		}

		public PreparedStatement prepareStatement() throws SQLException {
			final String stmtName = getPreparedStatementName();
			return openStatement(stmtName);
		}

		public void executionComplete(PreparedStatement sql) throws SQLException {
			final String stmtName = getPreparedStatementName();
			if (isStatementClosable()) {
				closeStatement(stmtName);
			}
		}

	}

	public abstract class PredefinedPreparedStatementExecutor<PS extends PreparedStatement> extends AbstractSLProcess implements IPreparedStatementExecutor {
		/**
		 * Признак пакетного выполнения, передаваемый в
		 * Utils.actualExecutePreparedStatement.
		 */
		private final boolean batch;
		/**
		 * Last statement opened; kept so that cancelStatement can cancel it.
		 */
		private PreparedStatement statement;

		/**
		 * Drives getActualCurrentProgress: 0 until executionComplete runs, then 1.
		 */
		private boolean completed;

		/**
		 * Set on a cancel request so that processSQLException treats the resulting SQLException as
		 * a cancellation rather than a failure.
		 */
		private boolean sqlCancelled;

		public PredefinedPreparedStatementExecutor() {
			this(false);
		}

		public PredefinedPreparedStatementExecutor(boolean batch) {
			this.batch = batch;
			// The JDBC connection becomes this process's lock, so executors on the same connection
			// serialize on their synchronized blocks; executionComplete and processSQLException
			// remove it.
			pushLock(conn.getConnection());
		}

		protected abstract String getPreparedStatementName();

		protected abstract String getPreparedStatementDesc();

		protected abstract String getProcessName();

		protected boolean isStatementClosable() {
			return false;
		}

		public PreparedStatement prepareStatement() throws SQLException {
			synchronized(getLock()) {
				final String stmtName = getPreparedStatementName();
				// Profiling starts its timer before the statement is opened.
				preparing(this);
				statement = openStatement(stmtName);
				return statement;
			}
		}

		/**
		 * Not synchronized on the lock, so it can run while actualRun holds it; the flag is set
		 * first so an error raised by the cancel is recognised, and with no statement yet only the
		 * flag is set.
		 */
		protected void cancelStatement() throws SQLException {
			sqlCancelled = true;
			if (statement != null) {
				statement.cancel();
			}
		}

		public boolean processResultSet(ResultSet result) throws SQLException {
			synchronized(getLock()) {
				return false;
			}
		}

		public void processUpdateCount(int updateCount) {
		}

		/**
		 * Closes the statement if it is closable, stops profiling, marks the process completed
		 * before firing the event so listeners see progress 1, and releases the lock last.
		 */
		public void executionComplete(PreparedStatement sql) throws SQLException {
			synchronized(getLock()) {
				final String stmtName = getPreparedStatementName();
				if (isStatementClosable()) {
					closeStatement(stmtName);
				}
				completing(this);
				completed = true;
				if (isProcListenersExists()) {
					fireSLProcessEvent(new SLProcessEvent(this, SLProcessEvent.CURRENT_CHANGE));
				}
				removeLock(conn.getConnection());
			}
		}

		public void processSQLException(byte phase, SQLException ex) {
			synchronized(getLock()) {
				// Released first, so the lock is removed even when the exception below is
				// rethrown.
				removeLock(conn.getConnection());
				// Suppressed when the process was cancelled or a cancel was requested; otherwise the
				// process is marked broken and the error is rethrown with the statement's name,
				// source and description.
				if (getRunnableState() != RUNNABLE_STATE_CANCELLED && !sqlCancelled) {
					setBroken(ex);
					final String statementName = getPreparedStatementName();
					final String procName = getProcessName();
					StatementSQLException sss =
						new StatementSQLException(
							phase,
							new Boolean(isStatementCallable(statementName)),
							statementName,
							getStatementSource(statementName),
							ex,
							getPreparedStatementDesc(),
							procName);
					throw new UnexpectedNestedException(this, "SQLException detected while " + procName, sss);
				}
				if (sqlCancelled) {
					// Calls the superclass directly because this class's setCancelled only cancels
					// the statement; the state change happens here, once the cancelled execution
					// has failed.
					super.setCancelled();
				}
			}
		}

		public boolean doCompleteAfterExeption() {
			return false;
		}

		public void rsRowProcessed() {
			// Forwards each row to the outer user so the profiler can count rows.
			DefaultPredefinedConnUser.this.rsRowProcessed(this);
		}

		public String getName() {
			synchronized(getLock()) {
				return getProcessName();
			}
		}

		public void actualRun() throws SQLException {
			synchronized(getLock()) {
				// Holds the lock for the whole execution, with this executor as the callback and
				// the batch flag passed along.
				Utils.actualExecutePreparedStatement(this, batch);
			}
		}

		protected int getActualCurrentProgress() {
			synchronized(getLock()) {
				return completed ? 1 : 0;
			}
		}

		public void setCancelled() {
			// Only requests cancellation of the JDBC statement; if that fails the process is
			// marked broken instead.
			try {
				cancelStatement();
			} catch (SQLException ex) {
				setBroken(ex);
			}
		}

		protected boolean isRunnableStateMigrationAllowed(int toState) {
			// Allows moving from completed back to running in addition to the superclass rules.
			if (toState == RUNNABLE_STATE_RUNNING && getRunnableState() == RUNNABLE_STATE_COMPLETED) {
				return true;
			}
			return super.isRunnableStateMigrationAllowed(toState);
		}
	}

	/**
	 * SimpleDetailIDsFinder находит все детальные ID по массиву мастер ID и
	 * размещает их в Map resultMap, при этом для мастеров, по которым не нашлось
	 * ни одной детали, обязательно размещает пустое множество.
	 */
	public abstract class SimpleDetailIDsFinder extends PredefinedPreparedStatementExecutor {
		/**
		 * Receives a set of detail IDs keyed by boxed master ID.
		 */
		private final Map resultMap;
		private final int arrayBindPos;
		private final int masterColIDIndex;
		private final int detailColIDIndex;

		public SimpleDetailIDsFinder(Map resultMap) {
			// Defaults: the master ID array binds to parameter 1, and the master and detail IDs
			// are read from columns 1 and 2.
			this(resultMap, 1, 1, 2);
		}

		public SimpleDetailIDsFinder(Map resultMap, int arrayBindPos, int masterColIDIndex, int detailColIDIndex) {
			this.resultMap = resultMap;
			this.arrayBindPos = arrayBindPos;
			this.masterColIDIndex = masterColIDIndex;
			this.detailColIDIndex = detailColIDIndex;
		}

		protected abstract String getPreparedStatementName();

		protected abstract String getPreparedStatementDesc();

		protected abstract Set getMasterIDs();

		protected abstract Array createMasterIDsArray(PredefinedConnection conn, Set masterIDs) throws SQLException;

		protected abstract String getProcessName();

		protected Set createDetailsSet4Master(Integer masterID) {
			return new HashSet();
		}

		public PreparedStatement prepareStatement() throws SQLException {
			PreparedStatement ps = super.prepareStatement();
			// Binds the master IDs after the superclass has opened the statement; getMasterIDs is
			// called again in executionComplete.
			ps.setArray(arrayBindPos, createMasterIDsArray(conn, getMasterIDs()));
			return ps;
		}

		/**
		 * Rows (1,10), (1,11) and (2,20) give {1:{10,11}, 2:{20}}; each master's set is created on
		 * its first row via createDetailsSet4Master.
		 */
		public boolean processResultSet(ResultSet rs) throws SQLException {
			final Integer masterID = ImmutableStore.getInteger(rs.getInt(masterColIDIndex));
			final Integer detailID = ImmutableStore.getInteger(rs.getInt(detailColIDIndex));
			Set detSet = (Set)resultMap.get(masterID);
			if (detSet == null) {
				resultMap.put(masterID, detSet = createDetailsSet4Master(masterID));
			}
			detSet.add(detailID);
			return true;
		}

		public void executionComplete(PreparedStatement sql) throws SQLException {
			super.executionComplete(sql);
			// Masters with no rows get the shared immutable Collections.EMPTY_SET, so with masters
			// {1,2,3} and the rows above, master 3 maps to it.
			MapUtils.ensureAllKeysInMapExist(resultMap, getMasterIDs(), Collections.EMPTY_SET);
		}
	}

	/**
	 * Synchronized on this user; adds one object per row, built by creator, to the list in row
	 * order. Any Throwable, including a checked SQLException, propagates unwrapped.
	 */
	protected synchronized List selectAll(final String statementName, final String statementDesc, final String processDesc, final ObjectCreator creator) {
		try {
			final List ret = new LinkedList();
			Utils.executePreparedStatement(
				new PredefinedPreparedStatementExecutor() {
					protected String getPreparedStatementName() {
						return statementName;
					}

					protected String getPreparedStatementDesc() {
						return statementDesc;
					}

					protected String getProcessName() {
						return processDesc;
					}

					public boolean processResultSet(ResultSet result) throws SQLException {
						ret.add(creator.createObject(result));
						return true;
					}

					public boolean doCompleteAfterExeption() {
						return false;
					}
				});
			return ret;
		} catch (Throwable e) {
			// rethrowUnchecked always throws; the outer throw only lets the method end without a
			// return.
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Пробрасывает исключение как есть, без обёртывания, в том числе проверяемое.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to the type parameter is erased, so a checked exception passes through without
		// being declared.
		throw (T)thrown;
	}

	/**
	 * Called once per result row by selectAll's executor.
	 */
	protected interface ObjectCreator {
		public Object createObject(ResultSet result) throws SQLException;
	}

	/**
	 * Собирает статистику выполнения запросов; включается методом beginProfiling().
	 */
	private static Profiler profiler;

	/**
	 * These hooks do nothing until beginProfiling installs the static profiler.
	 */
	private synchronized void preparing(PredefinedPreparedStatementExecutor se) {
		if (profiler != null) {
			profiler.preparing(se);
		}
	}

	private synchronized void rsRowProcessed(PredefinedPreparedStatementExecutor se) {
		if (profiler != null) {
			profiler.rsRowProcessed(se);
		}
	}

	private synchronized void completing(PredefinedPreparedStatementExecutor se) {
		if (profiler != null) {
			profiler.completing(se);
		}
	}

	private interface Profiler {
		void preparing(PredefinedPreparedStatementExecutor se);

		void rsRowProcessed(PredefinedPreparedStatementExecutor se);

		void completing(PredefinedPreparedStatementExecutor se);
	}

	public static void beginProfiling() {
		// Installs the profiler at most once, so later calls keep the statistics already
		// collected.
		if (profiler == null) {
			profiler = new ProfilerImpl();
		}
	}

	/**
	 * Counters for one statement and executor class; rowsProcessed stays -1 until a row is
	 * reported, and is then printed as a number instead of "not available".
	 */
	private static class ProfilerValue implements Comparable {
		int calls = 0;
		long totalTime = 0;
		long startTime = 0;
		int rowsProcessed = -1;
		final String key;

		ProfilerValue(String key) {
			this.key = key;
		}

		/**
		 * Compared with a String, it orders by key; compared with another value, it orders by
		 * totalTime, using the difference cast to int.
		 */
		public int compareTo(Object o) {
			if (o instanceof String) {
				return key.compareTo((String)o);
			}
			return (int)(totalTime - ((ProfilerValue)o).totalTime);
		}

		private void incRowProcessed() {
			if (rowsProcessed == -1) {
				// The first row moves the count from -1 straight to 1.
				rowsProcessed = 1;
			} else {
				rowsProcessed++;
			}
		}

		public boolean equals(Object o) {
			if (this == o)
				return true;
			return key.equals(((ProfilerValue)o).key);
		}

		public int hashCode() {
			return key.hashCode();
		}

		public String toString() {
			return key + " - totalTime=" + totalTime +
				", calls=" + calls +
				", rowsProcessed=" +
				(rowsProcessed != -1 ? String.valueOf(rowsProcessed) : " not available");
		}
	}

	private static class ProfilerImpl implements Profiler {
		private Map stat = new HashMap(150);

		private ProfilerValue getProfilerValue(PredefinedPreparedStatementExecutor se) {
			// The key joins the statement name with the executor class, so one statement run by
			// two executor classes is counted separately.
			String key = se.getPreparedStatementName() + ", class - " + se.getClass().getName();
			ProfilerValue ret = (ProfilerValue)stat.get(key);
			if (ret == null) {
				stat.put(key, ret = new ProfilerValue(key));
			}
			return ret;
		}

		public void preparing(PredefinedPreparedStatementExecutor se) {
			ProfilerValue pv = getProfilerValue(se);
			// Calls are counted at prepare time, so a run that fails before executionComplete
			// still adds a call but no time.
			pv.calls++;
			pv.startTime = System.currentTimeMillis();
		}

		public void rsRowProcessed(PredefinedPreparedStatementExecutor se) {
			ProfilerValue pv = getProfilerValue(se);
			pv.incRowProcessed();
		}

		public void completing(PredefinedPreparedStatementExecutor se) {
			ProfilerValue pv = getProfilerValue(se);
			long st = pv.startTime;
			// Reset to 0 so that a second completing without a new preparing is reported on stderr
			// instead of adding time; preparing at 1000 ms and completing at 1250 ms adds 250.
			pv.startTime = 0;
			if (st == 0) {
				System.err.println("completing statement without preparing! - " +
					se.getPreparedStatementName() + ", class - " + se.getClass().getName());
			} else {
				pv.totalTime += System.currentTimeMillis() - st;
			}
		}

		public String getStat() {
			ProfilerValue[] arr = new ProfilerValue[stat.size()];
			arr = (ProfilerValue[])stat.values().toArray(arr);
			Arrays.sort(arr, new Comparator() {
				public int compare(Object o1, Object o2) {
					// Negates compareTo so the largest total time is listed first, one line per
					// key.
					return ((Comparable)o1).compareTo(o2) * -1;
				}
			});
			StringBuilder sb = new StringBuilder("\n");
			for (int i = 0; i < arr.length; i++) {
				sb.append(arr[i]).append('\n');
			}
			return sb.toString();
		}
	}
}
