/*
 * Maps the rows of one UnTable to SQL operations on the predefined connection: select, insert,
 * update and delete by primary key, select and delete of the whole table, equality search and
 * delete on any set of columns, and cascading deletes through exported references. Each operation
 * passes Utils.lvSQLExecute an anonymous executor that names a prepared statement, binds
 * parameters through setObject or assignPK, and collects results into a one-element array or a
 * RowConsumer. getSqlStatementsDescriptions pairs each statement name with SQL text built by
 * UnTableUtilities and appends the configured row-lock suffix to selects. Column-based statements
 * are recorded in statsByColumns when first used, and cascade deletes recurse into the factories
 * that trff returns for detail tables.
 */
package ru.sydatro.db.defined.uf;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import ru.sydatro.UnexpectedException;
import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.Utils;
import ru.sydatro.db.defined.DefaultPredefinedConnUser;
import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.db.schexp.SchExplorer;
import ru.sydatro.db.uf.UnRelRef;
import ru.sydatro.db.uf.UnRow;
import ru.sydatro.db.uf.UnRowPKey;
import ru.sydatro.db.uf.UnTable;
import ru.sydatro.db.uf.UnTableColumn;
import ru.sydatro.db.uf.UnTableRowFactoriesFactory;
import ru.sydatro.db.uf.UnTableRowFactory;
import ru.sydatro.db.uf.UnTableUtilities;
import ru.sydatro.jext.ImmutableStore;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SimpleSettingDescription;

/**
 * Класс для формирования запросов и оперирования строками таблиц на уровне UnTable.
 */
public class UFRowFactory extends DefaultPredefinedConnUser implements UnTableRowFactory {
    /**
     * Не осуществлять блокировку строк
     */
    public static final int SLP_NOLOCK = 0;
    /**
     * Блокировка строк с ожиданием
     */
    public static final int SLP_LOCK_WAIT = 1;
    /**
     * Блокировка строк БЕЗ ожидания
     */
    public static final int SLP_LOCK_NO_WAIT = 2;

    /**
     * Описание запросов на основе конкретных столбцов (выборка и удаление)
     */
    protected class StatementByColumns {
        /**
         * Column names in the order their values are bound and their criteria appear in the SQL;
         * this array alone decides equality and hash code.
         */
        private final String[] columns;
        /**
         * Select SQL including the lock suffix, built on the first getSelectSrc call and reused
         * after that; delSrc below is cached the same way.
         */
        private String selSrc;
        private String delSrc;

        private StatementByColumns(String[] columns) {
            this.columns = columns;
        }

        /**
         * Builds a statement name from the prefix and all column names, e.g. prefix "SEL" with
         * columns {"A","B"} gives "SEL_BY_COLS_A_B_PS", so every column list maps to its own
         * statement name.
         */
        private String getStatementName(String prefix) {
            StringBuilder sb = new StringBuilder(prefix);
            sb.append("_BY_COLS_");
            for (int i = 0; i < columns.length;) {
                sb.append(columns[i]);
                // The pre-increment puts an underscore only between names and none after the last
                // one, so {"A"} gives "..._A_PS".
                if (++i < columns.length) {
                    sb.append("_");
                }
            }
            return sb.append("_PS")
                    .toString();
        }

        protected String getSelectName() {
            return getStatementName("SEL");
        }

        protected String getDeleteName() {
            return getStatementName("DEL");
        }

        private String getSelectSrc() {
            // selectLockPolicy is final, so the suffix cached here can't go out of date for this
            // factory.
            if (selSrc == null) {
                selSrc = UnTableUtilities.getSelectByColumns(getUnTable(), columns);
                selSrc = selSrc + getSelectLockSuffix(getSelectLockPolicy());
            }
            return selSrc;
        }

        private String getDeleteSrc() {
            if (delSrc == null) {
                delSrc = UnTableUtilities.getDeleteByColumns(getUnTable(), columns);
            }
            return delSrc;
        }

        /**
         * Сравнение по набору столбцов.
         *
         * @param o кто
         * @return равно ли
         */
        public boolean equals(Object o) {
            // Two instances made for the same names in the same order are equal even if they are
            // different objects; {"A","B"} and {"B","A"} are not equal, because the order of names
            // changes the SQL and the bind order.
            if (o == this) {
                return true;
            }
            String[] other = ((StatementByColumns) o).columns;
            return Arrays.equals(columns, other);
        }

        public int hashCode() {
            // Uses only the first and last names; this agrees with equals because equal arrays
            // share both ends, and arrays that share only the ends fall to Arrays.equals.
            return columns[0].hashCode() + columns[columns.length -1].hashCode();
        }
    }

    /**
     * Indexed by the SLP_ constants: SLP_NOLOCK selects the empty suffix, SLP_LOCK_WAIT "for
     * update" and SLP_LOCK_NO_WAIT "for update nowait".
     */
    private static final String[] SLP_LOCK_STRINGS = new String[]{
            "", "for update", "for update nowait"
    };

    /**
     * The wait values -2, -1 and 0 are sentinels that RowLockWait.getStr maps to the three fixed
     * suffixes; any other value is a timed wait in seconds.
     */
    public static final RowLockWait RL_NO_LOCK = new RowLockWait(-2);
    public static final RowLockWait RL_LOCK_WAIT_INFINITY = new RowLockWait(-1);
    public static final RowLockWait RL_LOCK_NO_WAIT = new RowLockWait(0);
    /**
     * Lock clause added to the single-row, all-rows, detail and by-columns selects that this
     * factory describes.
     */
    protected final RowLockWait selectLockPolicy;
    /**
     * By-column statement shapes used so far; getSqlStatementsDescriptions publishes a select and
     * a delete for each one.
     */
    protected final Set<StatementByColumns> statsByColumns;

    /**
     * Created on the first getSchExplorer call and kept for this factory's lifetime.
     */
    private SchExplorer schExplorer;

    /**
     * Separator placed between the inherited user name and the table name in getPreConnUserName.
     */
    private static final String NAME_DELIM = "_4UnTab_";

    /**
     * Преобразует описание блокировки в строке к объектному представлению.
     *
     * @param lockName - обзначение вида блокировки,
     *                 одно из {NO_LOCK, LOCK_WAIT_INFINITY,LOCK_NO_WAIT, LOCK_WAIT <time>}
     * @return вид блокировки
     */
    public static RowLockWait getRowLockWait(String lockName) {
        // List of the accepted forms, appended to every error message this method throws.
        String stdErrM = "\nPossible values are: NO_LOCK, LOCK_WAIT_INFINITY, LOCK_NO_WAIT, " +
                "LOCK_WAIT timeInSeconds.";
        if (lockName == null) {
            throw new IllegalArgumentException("lockName is null" + stdErrM);
        }
        // After trimming, surrounding whitespace is accepted, so " NO_LOCK " returns RL_NO_LOCK.
        lockName = lockName.trim();
        if ("NO_LOCK".equals(lockName)) {
            return RL_NO_LOCK;
        }
        if ("LOCK_WAIT_INFINITY".equals(lockName)) {
            return RL_LOCK_WAIT_INFINITY;
        }
        if ("LOCK_NO_WAIT".equals(lockName)) {
            return RL_LOCK_NO_WAIT;
        }
        // Parses the timed form, e.g. "LOCK_WAIT 30" gives a RowLockWait of 30 seconds whose
        // suffix is "for update wait 30"; tokens after the number are ignored.
        try {
            StringTokenizer st = new StringTokenizer(lockName);
            if (st.nextToken().trim().equals("LOCK_WAIT")) {
                // A missing or non-numeric second token, or an empty lockName, throws here; the
                // exception is caught below and its text goes into the IllegalArgumentException
                // message.
                int i = Integer.parseInt(st.nextToken());
                // RowLockWait equality depends only on the wait time, so the stored object found
                // for this value carries the same wait time and the same suffix.
                return (RowLockWait) ImmutableStore.getObject(new RowLockWait(i));
            }
        } catch (Exception ex) {
            stdErrM = ex.toString() + "\n" + ex.toString() + stdErrM;
        }
        // Reached when the first token is not LOCK_WAIT or when parsing failed.
        throw new IllegalArgumentException("lockName is invalid - " + lockName + "." + stdErrM);
    }

    /**
     * Тип блокировки (по умолчанию - на время)
     */
    public static final class RowLockWait implements Serializable {
        /**
         * -2 means no lock, -1 waits without limit, 0 means no wait, and a positive value is a
         * timeout in seconds.
         */
        private final int waitTimeInSec;
        /**
         * Suffix text computed once in the constructor; getSiffix and toString both return it.
         */
        private final String str;

        /**
         * The constructor is private, so instances come only from the RL_ constants and
         * getRowLockWait.
         */
        private RowLockWait(int waitTimeInSec) {
            this.waitTimeInSec = waitTimeInSec;
            this.str = getStr(waitTimeInSec);
        }

        public int hashCode() {
            // Agrees with equals, which compares only waitTimeInSec.
            return waitTimeInSec;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof RowLockWait) {
                RowLockWait ot = (RowLockWait) o;
                return (waitTimeInSec == ot.waitTimeInSec);
            }
            return false;
        }

        /**
         * @return конкретный синтакс для сниффикса
         */
        public String getSiffix() {
            return str;
        }

        /**
         * @return конкретный синтакс для сниффикса
         */
        public String toString() {
            return str;
        }

        private static final String getStr(int waitTime) {
            // Maps a wait value to its SQL suffix: -2 gives an empty string, -1 gives "for
            // update", 0 gives "for update nowait".
            switch (waitTime) {
                case -2:
                    return SLP_LOCK_STRINGS[SLP_NOLOCK];
                case -1:
                    return SLP_LOCK_STRINGS[SLP_LOCK_WAIT];
                case 0:
                    return SLP_LOCK_STRINGS[SLP_LOCK_NO_WAIT];
                default:
                    // Any other value yields a timed wait, e.g. 15 gives "for update wait 15".
                    return SLP_LOCK_STRINGS[SLP_LOCK_WAIT] + " wait " + waitTime;
            }
        }
    }

    /**
     * Суффикс для SELECT-запросов
     *
     * @param lockPolicy вид блокировки
     * @return конкретный синтакс для сниффикса
     */
    public static String getSelectLockSuffix(RowLockWait lockPolicy) {
        // The leading newline keeps the lock clause on its own line after the SQL; for RL_NO_LOCK
        // the result is just "\n".
        return '\n' + lockPolicy.getSiffix();
    }

    /**
     * Конструктор
     *
     * @param conn    соединение, позволяющее работать с рассматриваемой таблицей
     * @param unTable унтабл-обёртка
     */
    public UFRowFactory(PredefinedConnection conn, UnTable unTable) {
        // Selects made by this factory then lock no rows.
        this(conn, unTable, RL_NO_LOCK);
    }

    /**
     * Конструктор
     *
     * @param conn registry by name
     * @param unTable to work with
     * @param selectLockPolicy select lock
     */
    public UFRowFactory(PredefinedConnection conn, UnTable unTable, RowLockWait selectLockPolicy) {
        super(conn);
        this.unTable = unTable;
        this.selectLockPolicy = selectLockPolicy;
        // Starts empty; getStatementByColumns fills it as column combinations are used.
        this.statsByColumns = new HashSet<StatementByColumns>();
    }

    public RowLockWait getSelectLockPolicy() {
        return selectLockPolicy;
    }

    /**
     * @return обёрнутая таблица
     */
    public UnTable getUnTable() {
        return unTable;
    }

    /**
     *
     * @param columns массив имение искомых столбцов
     * @return Statement
     */
    protected StatementByColumns getStatementByColumns(String[] columns) {
        // A new instance is made on each call; if an equal one is already registered, the set
        // keeps the earlier one, and the returned instance is used only for its name, which
        // depends only on the columns.
        StatementByColumns ret = new StatementByColumns(columns);
        if (!statsByColumns.contains(ret)) {
            statsByColumns.add(ret);
        }
        return ret;
    }

    /**
     * Поиск строки по идентификатору (составному ключу).
     *
     * @param unoKey значение PK
     * @return string wrapper instance
     * @throws java.sql.SQLException при ошибках исполнения
     */
    public UnRow selectOne(final UnRowPKey unoKey) throws SQLException {
        // A one-element array lets the anonymous executor pass the row out, because a local
        // variable it captures must be final; it stays null unless processResultSet is called.
        final UnRow[] ret = new UnRow[]{null};
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                return SQL_STMTS_NAMES[SELECT_ONE_STMT_INDEX];
            }

            public PreparedStatement prepareStatement() throws SQLException {
                PreparedStatement ps = super.prepareStatement();
                // Primary key values take parameters from position 1 onward, in
                // getPKColumnsIndices order.
                assignPK(ps, 1, unoKey);
                return ps;
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            public String getProcessName() {
                return "Выборка строки из таблицы " + getUnTable() + " с ID=" + unoKey;
            }

            public boolean processResultSet(ResultSet result) throws SQLException {
                // The selected columns are expected to be the non-PK columns in table order;
                // createFromResultSet fills in the PK values from unoKey.
                ret[0] = createFromResultSet(result, unoKey);
                return true;
            }
        });
        return ret[0];
    }

    /**
     * Добавление строки в таблицу
     *
     * @param unoData string wrapper instance
     * @return значение первичного ключа
     * @throws ru.sydatro.db.uf.UnTableRowFactory.SuchRowExists          уже есть такая запись
     * @throws java.sql.SQLException при ошибках исполнения запроса
     */
    public UnRowPKey insert(final UnRow unoData) throws SuchRowExists, SQLException {
        final UnRowPKey[] ret = new UnRowPKey[]{null};
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            // These fields are read once when the executor is created; columns and data are
            // matched by the same index.
            private final UnTableColumn[] columns = getUnTable().getColumns();
            private final int[] pkColumnsIndices = getUnTable().getPKColumnsIndices();
            private final Object[] data = unoData.getColumnsData();
            // Set in prepareStatement and read in executionComplete, so prepareStatement must run
            // first for the out parameters to be read at the right positions.
            private int outStartIndex;

            public String getPreparedStatementName() {
                // Offset 1 from SELECT_ONE_STMT_INDEX is "INSERT_ONE_CS" in SQL_STMTS_NAMES.
                return SQL_STMTS_NAMES[SELECT_ONE_STMT_INDEX + 1];
            }

            public PreparedStatement prepareStatement() throws SQLException {
                // The cast needs the statement prepared under this name to be a CallableStatement;
                // any other type throws ClassCastException.
                CallableStatement cs = (CallableStatement) super.prepareStatement();
                int specValCount = 0;
                for (int i = 0; i < columns.length; i++) {
                    UnTableColumn curCol = columns[i];
                    // Columns with a special new-value clause get no bind parameter, so later
                    // positions move back by the number skipped; e.g. columns A (special), B, C
                    // bind B at 1 and C at 2.
                    if (curCol.getSpecialNewValueClause() == null) {
                        setObject(cs, i + 1 - specValCount,
                                curCol.getJavaSQLType(), curCol.getSQLTypeName(), data[i]);
                    } else {
                        specValCount++; // эта подстановки нет
                    }
                }
                // Out parameters follow the bound inputs; with the example above, 3 columns minus
                // 1 skipped plus 1 gives outStartIndex 3.
                outStartIndex = columns.length - specValCount + 1;
                // One out parameter per PK column, in getPKColumnsIndices order, so the generated
                // key can be read back in that order.
                for (int i = 0; i < pkColumnsIndices.length; i++) {
                    UnTableColumn column = columns[pkColumnsIndices[i]];
                    registerOutParameter(cs, outStartIndex + i,
                            column.getJavaSQLType(), column.getSQLTypeName());
                }
                return cs;
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return "Создание строки таблицы " + getUnTable() + " из " + unoData;
            }

            /**
             * Сохранение сгенерированного значения id.
             *
             * @param sql обработанный запрос
             * @throws SQLException при ошибках исполнения запроса
             */
            public void executionComplete(PreparedStatement sql) throws SQLException {
                CallableStatement cs = (CallableStatement) sql;
                Object[] pkData = new Object[pkColumnsIndices.length];
                for (int i = 0; i < pkColumnsIndices.length; i++) {
                    // Reads the out parameters in the order they were registered; this becomes the
                    // new row's key.
                    pkData[i] = cs.getObject(outStartIndex + i);
                }
                ret[0] = new UnRowPKey(pkData);
                // The superclass step runs after the key has been captured.
                super.executionComplete(sql);
            }
        });
        // Copies the generated key into unoData at its PK column positions, so the caller's row
        // carries its new key as well as receiving it as the return value.
        unoData.setPK(getUnTable().getPKColumnsIndices(), ret[0]);
        return ret[0];
    }

    /**
     * Изменение данных сроки
     *
     * @param unoData string wrapper instance
     * @return число изменённых строк
     * @throws java.sql.SQLException при ошибках исполнения запроса
     */
    public int update(final UnRow unoData) throws SQLException {
        // Update count taken from processUpdateCount; it stays 0 if that callback is not called.
        final int[] uc = new int[]{0};
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                // Offset 2 from SELECT_ONE_STMT_INDEX is "UPDATE_ONE_PS".
                return SQL_STMTS_NAMES[SELECT_ONE_STMT_INDEX + 2];
            }

            public PreparedStatement prepareStatement() throws SQLException {
                PreparedStatement ps = super.prepareStatement();
                UnTableColumn[] columns = getUnTable().getColumns();
                int[] pkIndices = getUnTable().getPKColumnsIndices();
                int[] nonPKIndices = UnTableUtilities.getNonPKColumnsIndices(getUnTable());
                // When every column is part of the PK, the SET list is taken as positions 0..n-1;
                // e.g. a table whose two columns are both PK binds columns 0 and 1 at 1 and 2,
                // then the key columns at 3 and 4.
                if (nonPKIndices.length == 0) { // для таблиц, где все поля - PK
                    nonPKIndices = new int[pkIndices.length];
                    for (int i = 0; i < pkIndices.length; i++) {
                        nonPKIndices[i] = i;
                    }
                }
                Object[] data = unoData.getColumnsData();
                // Non-PK values are bound first, then PK values, so the SQL for this name must
                // list its SET parameters before its key parameters.
                for (int i = 0; i < nonPKIndices.length; i++) {
                    UnTableColumn col = columns[nonPKIndices[i]];
                    setObject(ps, i + 1, col.getJavaSQLType(), col.getSQLTypeName(),
                            data[nonPKIndices[i]]);
                }
                for (int i = 0; i < pkIndices.length; i++) {
                    UnTableColumn col = columns[pkIndices[i]];
                    // Key parameters start just after the last SET parameter, e.g. 3 non-PK
                    // columns put the first key column at position 4.
                    setObject(ps, nonPKIndices.length + i + 1,
                            col.getJavaSQLType(), col.getSQLTypeName(), data[pkIndices[i]]);
                }
                return ps;
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return "Обновление строки таблицы " + getUnTable() + " данными: " + unoData;
            }

            public void processUpdateCount(int updateCount) {
                uc[0] = updateCount;
            }
        });
        return uc[0];
    }

    /**
     * Удаление строки.
     *
     * @param unoKey значение PK
     * @return число удалённых строк
     * @throws java.sql.SQLException при ошибках исполнения запроса
     */
    public int delete(final UnRowPKey unoKey) throws SQLException {
        final int[] uc = new int[]{0};
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                // Offset 3 from SELECT_ONE_STMT_INDEX is "DELETE_ONE_PS".
                return SQL_STMTS_NAMES[SELECT_ONE_STMT_INDEX + 3];
            }

            public PreparedStatement prepareStatement() throws SQLException {
                PreparedStatement ps = super.prepareStatement();
                UnTableColumn[] columns = getUnTable().getColumns();
                int[] pkIndices = getUnTable().getPKColumnsIndices();
                for (int i = 0; i < pkIndices.length; i++) {
                    UnTableColumn col = columns[pkIndices[i]];
                    // The key's values are in getPKColumnsIndices order, so data[i] matches the
                    // column at pkIndices[i].
                    Object[] data = unoKey.getData();
                    setObject(ps, i + 1, col.getJavaSQLType(), col.getSQLTypeName(), data[i]);
                }
                return ps;
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return "Удаление строки таблицы " + getUnTable() + " с первичным ключом: " + unoKey;
            }

            public void processUpdateCount(int updateCount) {
                uc[0] = updateCount;
            }
        });
        return uc[0];
    }

    /**
     * Выборка значений первичных ключей детальных записей {@link ru.sydatro.db.uf.UnRelRef}
     * для заданной родительской записи для всех зарегистрированых детальных отношений.
     *
     * @param unoKey первичний ключ записи в родительской таблице
     * @return таблицы в менеджере с множествами первичных ключей подчинённых записей
     * @throws SQLException при обработке запроса
     */
    public UnRowPKey.PKCollection[] getRowDetails(UnRowPKey unoKey) throws SQLException {
        UnTable t = getUnTable();
        // Returns one collection per exported reference, in the order getExportedRefs gives them.
        UnRelRef[] expKeys = t.getExportedRefs();
        UnRowPKey.PKCollection[] ret = new UnRowPKey.PKCollection[expKeys.length];
        for (int i = 0; i < expKeys.length; i++) {
            ret[i] = getRowDetails(unoKey, expKeys[i]);
        }
        return ret;
    }

    private SchExplorer getSchExplorer() {
        if (schExplorer == null) {
            // Built from the connection current at first use; that same explorer is then used for
            // every later existence check.
            schExplorer = SchExplorer.Factory.newSchExplorer(conn.getConnection());
        }
        return schExplorer;
    }

    /**
     * Выборка значений первичных ключей для записей таблицы ref#getFKUnTable,
     * которые сылаются на запись ref#getPKUnTable с unoKey
     * (собственно&-) детальные записи для отношения ref.
     *
     * @param unoKey первичний ключ записи в родительской таблице
     * @param ref отношение
     * @return множества первичных ключей подчинённых записей
     * @throws SQLException при обработке запроса
     */
    public UnRowPKey.PKCollection getRowDetails(UnRowPKey unoKey, UnRelRef ref) throws SQLException {
        final Set<UnRowPKey> detPKs = new HashSet<UnRowPKey>();
        // detPKs is given to the collection before the query runs and filled afterwards; being a
        // set, it drops duplicate keys.
        final UnRowPKey.PKCollection ret = new UnRowPKey.PKCollection(ref.getFKUnTable(), detPKs);
        final int pkLen = ref.getFKUnTable().getPKColumnsIndices().length;
        final String refTableName = ref.getFKUnTable().getName();
        SchExplorer expl = getSchExplorer();
        try {
            // A missing detail table yields an empty collection and runs no query, so a reference
            // to a table not yet created doesn't fail.
            if (!expl.isTableExists(refTableName)) {
                return ret;
            }
        } catch (SQLException ex) {
            // The metadata SQLException is wrapped in an unchecked exception rather than thrown as
            // SQLException.
            throw new UnexpectedNestedException(this,
                    "Ошибка при получении попытке получения метаинформации о таблице " + refTableName,
                    ex);
        }

        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                return getExpKeySelectStatementName(ref);
            }

            public PreparedStatement prepareStatement() throws SQLException {
                PreparedStatement ps = super.prepareStatement();
                assignPK(ps, 1, unoKey);
                return ps;
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return "Выборка всех идентификаторов строк из " + refTableName +
                        " ссылающихся на строку таблицы " + getUnTable().getName() +
                        " с идентификатором " + unoKey;
            }

            public boolean processResultSet(ResultSet result) throws SQLException {
                // The detail select is expected to return the detail table's PK columns first;
                // only the first pkLen columns are read.
                Object[] pkData = new Object[pkLen];
                for (int i = 0; i < pkLen; i++) {
                    pkData[i] = result.getObject(i + 1);
                }
                detPKs.add(new UnRowPKey(pkData));
                return true;
            }
        });
        return ret;
    }

    /**
     * Оповещевие о выполнении каскадного удаления.
     *
     * @param before перед ли
     * @param unoKey ключ удаляемой записи
     * @param expKey отношение
     */
    protected void notifyCascadeDelete(boolean before, UnRowPKey unoKey, UnRelRef expKey) {
    }

    /**
     * Удаление строки и всех связанных с ней детальных записей с помощью фабрик,
     * которые выдаёт trff.
     *
     * @param unoKey первичный ключ обрабатываемой записи
     * @param trff соответствие таблиц их Factory
     * @return удалено строк во всех таблицах
     * @throws SQLException при обработке запросов
     */
    public int cascadeDelete(UnRowPKey unoKey, UnTableRowFactoriesFactory trff)
            throws SQLException {
        // Removes, for each exported reference, the detail rows that point at this row, and only
        // then the row itself, so the last delete doesn't leave rows that refer to it.
        UnTable t = getUnTable();
        UnRelRef[] expKeys = t.getExportedRefs();
        int deleteCount = 0;
        for (int i = 0; i < expKeys.length; i++) {
            // The hook runs before and after each reference's cascade, once per reference, even
            // when it has no details.
            notifyCascadeDelete(true, unoKey, expKeys[i]);
            deleteCount += cascadeDelete(unoKey, expKeys[i], trff);
            notifyCascadeDelete(false, unoKey, expKeys[i]);
        }
        // The total counts rows deleted in all detail tables plus this table's own delete result.
        return deleteCount + delete(unoKey);
    }

    /**
     * Удаление детальных записей из таблицы getRowDetails#getTable(unoKey).
     *
     * @param unoKey первичный ключ обрабатываемой записи родительской таблицы
     * @param ref определяет таблицу, из которой будут удаляться детальные записи
     * @param trff соответствие таблиц их Factory
     * @return удалено строк во всех таблицах
     * @throws SQLException при обработке запросов
     */
    protected int cascadeDelete(final UnRowPKey unoKey, final UnRelRef ref,
                                UnTableRowFactoriesFactory trff) throws SQLException {
        // An array so the anonymous executor can add to the count.
        final int[] deleteCount = new int[]{0};
        // Each detail row is deleted through its own table's factory, which first cascades into
        // that table's own details; e.g. 2 detail rows with 1 sub-detail each add 4 to the count.
        UnRowPKey.PKCollection thisRowDetails = getRowDetails(unoKey, ref);
        for (Iterator it = thisRowDetails.getCollection().iterator(); it.hasNext();) {
            UnRowPKey detPK = (UnRowPKey) it.next();
            deleteCount[0] += trff.getUnTableRowFactory(thisRowDetails.getTable())
                    .cascadeDelete(detPK, trff);
        }
        final String refTableName = ref.getFKUnTable().getName();
        SchExplorer expl = getSchExplorer();
        try {
            // The same existence check as in getRowDetails; when the table is missing the loop
            // above found nothing, so the result is 0.
            if (!expl.isTableExists(refTableName)) {
                return deleteCount[0];
            }
        } catch (SQLException ex) {
            throw new UnexpectedNestedException(this,
                    "Ошибка при получении попытке получения метаинформации о таблице " + refTableName,
                    ex);
        }

        final String procName = "Удаление строк таблицы " + ref.getFKUnTable().getName() +
                " ссылающихся на строку таблицы " + getUnTable().getName() +
                " с идентификатором " + unoKey;
        // After the recursive deletes, one statement deletes every remaining row of the detail
        // table that refers to unoKey; its update count is added to the total.
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                return getExpKeyDeleteStatementName(ref);
            }

            public PreparedStatement prepareStatement() throws SQLException {
                PreparedStatement ps = super.prepareStatement();
                assignPK(ps, 1, unoKey);
                return ps;
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return procName;
            }

            public void processUpdateCount(int updateCount) {
                deleteCount[0] += updateCount;
            }
        });
        return deleteCount[0];
    }

    /**
     * Selects all rows of the table and passes each of them to the consumer.
     *
     * @param rowConsumer consumer that handles rows
     * @throws SQLException any error occurs
     */
    public void pullAllRows(UnTableRowFactory.RowConsumer rowConsumer) throws SQLException {
        // The column count is read once; every result row must supply that many columns in table
        // order.
        final UnTable unTable = getUnTable();
        final int columnCount = unTable.getColumns().length;
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                return SQL_STMTS_NAMES[SELECT_ALL_STMT_INDEX];
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return "Выборка всех строк из таблицы " + getUnTable();
            }

            public boolean processResultSet(ResultSet rs) throws SQLException {
                Object[] fieldsData = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    fieldsData[i] = wrapData(rs.getObject(i + 1));
                }
                // The consumer's return value becomes processResultSet's result for each row.
                return rowConsumer.acceptRow(createUnRow(fieldsData));
            }
        });
    }

    /**
     * Для полной очистки.
     *
     * @return количество удалённых строк
     * @throws SQLException любые ошибки при исполнении запросов
     */
    public int deleteAllRows() throws SQLException {
        final int[] uc = new int[]{0};
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                // Offset 1 from SELECT_ALL_STMT_INDEX is "DELETE_ALL_PS".
                return SQL_STMTS_NAMES[SELECT_ALL_STMT_INDEX + 1];
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return "Удаление строк таблицы " + getUnTable();
            }

            public void processUpdateCount(int updateCount) {
                uc[0] = updateCount;
            }
        });
        return uc[0];
    }

    /**
     * Streams rows whose named columns equal the given values, giving each to rowConsumer;
     * columnValues must be at least as long as columnNames, because binding loops over
     * columnValues and indexes critIndices with the same counter.
     */
    public void pullRowsByColumns(String[] columnNames, Object[] columnValues,
                                  UnTableRowFactory.RowConsumer rowConsumer) throws SQLException {
        // Registering the column combination makes its select and delete SQL appear in
        // getSqlStatementsDescriptions.
        final StatementByColumns sc = getStatementByColumns(columnNames);
        final UnTableColumn[] cols = getUnTable().getColumns();
        // Positions of the criteria columns in the table, in the order of columnNames.
        final int[] critIndices = UnTableUtilities.getColumnsIndices(getUnTable(), columnNames);
        // The remaining columns are what the select returns; the criteria columns are filled from
        // columnValues, not read back.
        final int[] rsIndices = UnTableUtilities.getRemainColIndices(getUnTable(), critIndices);
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                return sc.getSelectName();
            }

            @Override
            public PreparedStatement prepareStatement() throws SQLException {
                PreparedStatement ps = super.prepareStatement();
                // Value i is bound at position i + 1 with the type of the column named
                // columnNames[i].
                for (int i = 0; i < columnValues.length; i++) {
                    UnTableColumn cCol = cols[critIndices[i]];
                    setObject(ps, i + 1, cCol.getJavaSQLType(), cCol.getSQLTypeName(),
                            columnValues[i]);
                }
                return ps;
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return "Выборка строк из таблицы " + getUnTable() +
                        " где значения колонок " + Arrays.asList(columnNames) +
                        " равны " + Arrays.asList(columnValues);
            }

            public boolean processResultSet(ResultSet result) throws SQLException {
                // The result rows are built from the read columns plus the known criteria values.
                return rowConsumer.acceptRow(
                        createFromResultSet(result, critIndices, rsIndices, columnValues));
            }
        });
    }

    /**
     * Выборка по условиям равенства значений столбцов значениям (AND).
     * Для большого количества записей использовать pullRowsByColumns.
     *
     * @param columnNames имена столбцов
     * @param columnValues значения в того же порядке (позиций)
     * @return массив строк
     * @throws SQLException любые ошибки при исполнении запросов
     */
    public UnRow[] getRowsByColumns(String[] columnNames, Object[] columnValues)
            throws SQLException {
        // Holds every row in memory, unlike pullRowsByColumns, which hands rows over one at a
        // time.
        final ArrayList<UnRow> ret = new ArrayList<UnRow>();
        pullRowsByColumns(columnNames, columnValues, new UnTableRowFactory.RowConsumer() {
            int i = 0;

            @Override
            public boolean acceptRow(UnRow row) {
                ret.add(row);
                return true;
            }
        });
        // With no matching rows the result is an empty array, never null.
        return ret.toArray(UnRow.EMPTY_ARRAY);
    }

    /**
     * Удаление строк по условиям равенства значений столбцов значениям (AND).
     *
     * @param columnNames имена столбцов
     * @param columnValues значения в того же порядке (позиций)
     * @return сколько строк удалено
     * @throws SQLException any error occurs
     */
    public int deleteRowsByColumns(String[] columnNames, Object[] columnValues) throws SQLException {
        final int[] rowsDeleted = new int[]{0};
        // Registers the same statement shape as the select, so the matching delete SQL is
        // published too.
        final StatementByColumns sc = getStatementByColumns(columnNames);
        final UnTableColumn[] cols = getUnTable().getColumns();
        final int[] critIndices = UnTableUtilities.getColumnsIndices(getUnTable(), columnNames);
        Utils.lvSQLExecute(new DefaultPredefinedConnUser.PredefinedLVSQLExecutor() {
            public String getPreparedStatementName() {
                return sc.getDeleteName();
            }

            @Override
            public PreparedStatement prepareStatement() throws SQLException {
                PreparedStatement ps = super.prepareStatement();
                for (int i = 0; i < columnValues.length; i++) {
                    UnTableColumn cCol = cols[critIndices[i]];
                    setObject(ps, i + 1, cCol.getJavaSQLType(), cCol.getSQLTypeName(),
                            columnValues[i]);
                }
                return ps;
            }

            public String getPreparedStatementDesc() {
                return "";
            }

            protected String getProcessName() {
                return "Удаление строк из таблицы " + getUnTable() +
                        " где значения колонок " + Arrays.asList(columnNames) +
                        " равны " + Arrays.asList(columnValues);
            }

            public void processUpdateCount(int updateCount) {
                // Only the last update count reported is kept.
                rowsDeleted[0] = updateCount;
            }
        });
        return rowsDeleted[0];
    }

    /**
     * Обёртка значения, прочитанного из ResultSet (сейчас возвращается как есть).
     *
     * @param o объект
     * @return обёрнутый
     * @throws SQLException при ошибках разборок
     */
    private Object wrapData(Object o) throws SQLException {
        // Identity hook: every value read from a result set passes through here, so a change here
        // affects all reads.
        return o;
    }
    /**
     * Identity hook on the bind side, applied in setObject before each value is bound.
     */
    private Object unwrapData(Object o) throws SQLException {
        return o;
    }

    /**
     * Builds a row from a result set that holds only the non-PK columns, in table order; e.g.
     * columns ID (PK), NAME, CREATED put result column 1 at index 1 and column 2 at index 2, and
     * the key fills index 0.
     */
    protected UnRow createFromResultSet(ResultSet rs, UnRowPKey pk) throws SQLException {
        UnTable unTable = getUnTable();
        int columnCount = unTable.getColumns().length;
        Object[] fieldsData = new Object[columnCount];
        int[] nonPKColsIndices = UnTableUtilities.getNonPKColumnsIndices(unTable);
        ResultSetMetaData rmd = rs.getMetaData();
        // Timestamp columns are found through the result set metadata, so columns the driver
        // reports under another class are read with getObject.
        for (int i = 0; i < nonPKColsIndices.length; i++) {
            Object fldData;
            // столбцы типа Timestamp читаются через getTimestamp
            if (rmd.getColumnClassName(i + 1).equals("java.sql.Timestamp")) {
                fldData = rs.getTimestamp(i + 1);
            } else {
                fldData = rs.getObject(i + 1);
            }
            fldData = wrapData(fldData);
            fieldsData[nonPKColsIndices[i]] = fldData;
        }
        // The PK columns are not read from the result set; their values come from pk, placed at
        // getPKColumnsIndices positions.
        pk.assignTo(fieldsData, unTable.getPKColumnsIndices());
        return createUnRow(fieldsData);
    }

    /**
     * Result set column i + 1 goes to table position rsIndices[i]; the criteria positions receive
     * the values that were searched for.
     */
    protected UnRow createFromResultSet(ResultSet rs, int[] criteriaIndices, int[] rsIndices,
                                        Object[] criteriaValues) throws SQLException {
        UnTable unTable = getUnTable();
        int columnCount = unTable.getColumns().length;
        Object[] fieldsData = new Object[columnCount];
        for (int i = 0; i < rsIndices.length; i++) {
            Object o = rs.getObject(i + 1);
            o=wrapData(o);
            fieldsData[rsIndices[i]] = o;
        }
        for (int i = 0; i < criteriaIndices.length; i++) {
            fieldsData[criteriaIndices[i]] = criteriaValues[i];
        }
        return createUnRow(fieldsData);
    }

    /**
     * Every row this class creates passes through here, so a subclass can return its own UnRow
     * type.
     */
    protected UnRow createUnRow(Object[] data) {
        return new UnRow(data);
    }

    /**
     * Appending the table name gives each table's factory a distinct name, e.g. base name +
     * "_4UnTab_" + table name; equals and hashCode rely on it.
     */
    public String getPreConnUserName() {
        return super.getPreConnUserName() + NAME_DELIM +
                getUnTable().getName();
    }

    /**
     * Output order: the inherited descriptions, the standard statements, two detail statements per
     * exported reference, then a select and a delete for each column combination used so far.
     */
    public SettingDescription[] getSqlStatementsDescriptions() {
        List<SettingDescription> mySettings =
                new ArrayList<SettingDescription>(
                        Arrays.asList(super.getSqlStatementsDescriptions()));
        // Position i of this array is described under SQL_STMTS_NAMES[i], so it must hold at most
        // six entries in that same order.
        String[] stdStmts = UnTableUtilities.getStandartStatements(getUnTable());
        RowLockWait slp = getSelectLockPolicy();
        // Only the single-row and all-rows selects get a lock suffix; null entries are left as
        // they are.
        if (stdStmts[SELECT_ONE_STMT_INDEX] != null) {
            stdStmts[SELECT_ONE_STMT_INDEX] += getSelectLockSuffix(slp);
        }
        if (stdStmts[SELECT_ALL_STMT_INDEX] != null) {
            stdStmts[SELECT_ALL_STMT_INDEX] += getSelectLockSuffix(slp);
        }
        for (int i = 0; i < stdStmts.length; i++) {
            mySettings.add(new SimpleSettingDescription(SQL_STMTS_NAMES[i], "", stdStmts[i]));
        }
        try {
            // getDetailsStatements can throw SQLException, which this method can't declare, so it
            // is rethrown unchecked.
            mySettings.addAll(getDetailsStatements());
        } catch (SQLException ex) {
            throw new UnexpectedException(this, "getDetailsStatements()", ex);
        }
        // Combinations registered after this call are not in the returned array.
        for (Iterator<StatementByColumns> it = statsByColumns.iterator(); it.hasNext();) {
            StatementByColumns sc = it.next();
            mySettings.add(new SimpleSettingDescription(sc.getSelectName(), "", sc.getSelectSrc()));
            mySettings.add(new SimpleSettingDescription(sc.getDeleteName(), "", sc.getDeleteSrc()));
        }
        return mySettings.toArray(SettingDescription.EMPTY_ARRAY);
    }

    private List<SettingDescription> getDetailsStatements() throws SQLException {
        UnTable myTable = getUnTable();
        UnRelRef[] expKeys = null;
        expKeys = myTable.getExportedRefs();
        RowLockWait slp = getSelectLockPolicy();
        // Two descriptions per exported reference: a detail select with the lock suffix and a
        // detail delete without one.
        List<SettingDescription> ret = new ArrayList<SettingDescription>(expKeys.length);
        for (int i = 0; i < expKeys.length; i++) {
            ret.add(new SimpleSettingDescription(getExpKeySelectStatementName(expKeys[i]),
                    "Выбирает все строки из " +
                            expKeys[i].getFKUnTable().getName() +
                            ", которые ссылаются на заданную строку из " + myTable.getName(),
                    UnTableUtilities.getDetailSelect(expKeys[i]) + getSelectLockSuffix(slp)));
            ret.add(new SimpleSettingDescription(getExpKeyDeleteStatementName(expKeys[i]),
                    "Удаляет все строки из " +
                            expKeys[i].getFKUnTable().getName() +
                            ", которые ссылаются на заданную строку из " + myTable.getName(),
                    UnTableUtilities.getDetailDelete(expKeys[i])));
        }
        return ret;
    }

    /**
     * Имя запроса вида "выборка детальных записей".
     *
     * @param expKey отношение
     * @return имя запроса
     */
    protected String getExpKeySelectStatementName(final UnRelRef expKey) {
        try {
            // The name joins the reference name and this table's name, e.g.
            // "SEL_DET_BY_<ref>_4_<table>_PS", so different relations and tables never share a
            // name; a failing name lookup is rethrown unchecked.
            return "SEL_DET_BY_" + expKey.getName() +
                    "_4_" + getUnTable().getName() +
                    "_PS";
        } catch (SQLException ex) {
            throw new UnexpectedException(this, "getDetailsStatements()", ex);
        }
    }

    /**
     * Имя запроса вида "удаление детальных записей".
     *
     * @param expKey отношение
     * @return имя запроса
     */
    protected String getExpKeyDeleteStatementName(final UnRelRef expKey) {
        try {
            // Same scheme as the select name with a "DEL_DET_BY_" prefix; getDetailsStatements and
            // cascadeDelete must use these same names.
            return "DEL_DET_BY_" + expKey.getName() +
                    "_4_" + getUnTable().getName() +
                    "_PS";
        } catch (SQLException ex) {
            throw new UnexpectedException(this, "getDetailsStatements()", ex);
        }
    }

    /**
     * Связывание с PreparedStatement значения из колонки.
     *
     * @param ps       PreparedStatement
     * @param position индекс связываемого параметра
     * @param jSQLType UnTableColumn#getJavaSQLType()
     * @param sqlName  UnTableColumn
     * @param aValue   связываемое значение
     * @throws SQLException при ошибках
     */
    protected void setObject(final PreparedStatement ps, final int position,
                             final int jSQLType, final String sqlName,
                             Object aValue) throws SQLException {
        // A value that unwraps to null is bound as SQL NULL with the column's type and type name.
        aValue = unwrapData(aValue);
        if (aValue != null) {
            // A Ref is bound with setRef, whatever the column type.
            if (aValue instanceof Ref) {
                ps.setRef(position, (Ref) aValue);
            } else {
                // For STRUCT, ARRAY, BLOB and CLOB the column's JDBC type is passed explicitly;
                // every other type leaves the conversion to the driver.
                switch (jSQLType) {
                    case Types.STRUCT:
                    case Types.ARRAY:
                        ps.setObject(position, aValue, jSQLType);
                        break;
                    case Types.BLOB:
                        ps.setObject(position, aValue, jSQLType);
                        break;
                    case Types.CLOB:
                        ps.setObject(position, aValue, jSQLType);
                        break;
                    default:
                        ps.setObject(position, aValue);
                        break;
                }
            }
        } else {
            // The type name is passed so that user-defined types such as STRUCT or ARRAY can be
            // bound as NULL.
            ps.setNull(position, jSQLType, sqlName);
        }
    }

    protected void registerOutParameter(CallableStatement cs, int position,
                                        int jSQLType, String sqlName) throws SQLException {
        // ARRAY, STRUCT and REF out parameters are registered with their SQL type name as well;
        // other types need only the JDBC type code.
        if (jSQLType == Types.ARRAY || jSQLType == Types.STRUCT || jSQLType == Types.REF) {
            cs.registerOutParameter(position, jSQLType, sqlName);
        } else {
            cs.registerOutParameter(position, jSQLType);
        }
    }

    /**
     * Binds the key values at fromIndex onward in getPKColumnsIndices order, e.g. PK indices {2,0}
     * with fromIndex 1 bind data[0] at 1 with column 2's type and data[1] at 2 with column 0's
     * type.
     */
    protected void assignPK(PreparedStatement ps, int fromIndex, UnRowPKey pk) throws SQLException {
        UnTableColumn[] columns = getUnTable().getColumns();
        int[] pkIndices = getUnTable().getPKColumnsIndices();
        Object[] data = pk.getData();
        for (int i = 0; i < pkIndices.length; i++) {
            UnTableColumn col = columns[pkIndices[i]];
            setObject(ps, fromIndex + i, col.getJavaSQLType(), col.getSQLTypeName(), data[i]);
        }
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UFRowFactory) {
            UFRowFactory ot = (UFRowFactory) o;
            // Two factories are equal when they share the connection and the name built from the
            // table name, whatever their lock policy or registered statements.
            return (getPreConnUserName().equals(ot.getPreConnUserName()) && conn.equals(ot.conn));
        }
        return false;
    }

    /**
     * Uses the same two parts as equals, so equal factories have equal hash codes.
     */
    public int hashCode() {
        return getPreConnUserName().hashCode() ^ conn.hashCode();
    }

    /**
     * The order is fixed: the SELECT_ONE_STMT_INDEX offsets 0 to 3, the SELECT_ALL_STMT_INDEX
     * offsets 0 and 1, and the array from getStandartStatements all rely on it.
     */
    private static final String[] SQL_STMTS_NAMES = new String[]{
            "SELECT_ONE_PS",
            "INSERT_ONE_CS",
            "UPDATE_ONE_PS",
            "DELETE_ONE_PS",
            "SELECT_ALL_PS",
            "DELETE_ALL_PS"
    };

    private static final int SELECT_ONE_STMT_INDEX = 0;
    /**
     * Start of the all-rows group: the select here and the delete at offset 1.
     */
    private static final int SELECT_ALL_STMT_INDEX = 4;

    /**
     * The table this factory works on, set once in the constructor.
     */
    private final UnTable unTable;
}
