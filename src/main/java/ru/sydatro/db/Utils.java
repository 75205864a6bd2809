package ru.sydatro.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.db.defined.DefaultPredefinedConnUser;

/**
 * Common database operations.
 */
public abstract class Utils {

    ////////// SQL-executing.

    /**
     * Close the resultSet.
     * @param rs - ResultSet to close.
     */
    public static void closeRS(final ResultSet rs) {
        // Null is allowed and close failures are ignored.
        if(rs != null) {
            try {
                rs.close();
            } catch(SQLException ex) {
                // NO_ACTIONS
            }
        }
    }

    /**
     * Executes a certain sql code that can contain any number of Statements, which may return multiple results
     * (i.e. resultSets,updateCount). To manage all operations with different statements, a visitor type call-back object is intended.
     *
     * @param lvsql - visitor type object to do operations with result of statement's execution.
     * @throws SQLException on database error.
     */
    public static void lvSQLExecute(final LVSQLExecutor lvsql) throws SQLException {
        PreparedStatement ps = null;
        try {
            // If preparing throws, executionComplete is not called, as ps is still null.
            ps = lvsql.prepareStatement();
            // execute the statement, remembering weather we launched a "SELECT" or "UPDATE/DEL/INS..." sql-command
            // in case we we launched a SELECT (true returned on execute)
            boolean isResultSet = ps.execute();
            // Runs at most once: only the first result is read, and later results and the update
            // count are skipped.
            while(isResultSet) {
                final ResultSet rs = ps.getResultSet();
                boolean cont;
                // rs.next() is evaluated first, so once the visitor returns false no further row
                // is fetched.
                while(rs.next() && (cont = lvsql.processResultSet(rs)))
                    ;
                return;
            }
            // in case we launched "UPDATE/DEL/INS or some other sql-command and there are any changed rows
            int updateCount = ps.getUpdateCount();
            // Reached only when the first result is not a result set.
            lvsql.processUpdateCount(updateCount);
        } finally {
            if(ps != null)
                lvsql.executionComplete(ps);
        }
    }


    public static void actualExecutePreparedStatement(final IPreparedStatementExecutor pse,final boolean isBatch) {
        // phases: 1 - prepare, 2 - execute, 3 - process results, 4 - complete, 5 - close result set.
        byte phase = IPreparedStatementExecutor.PHASE_PREPARE;
        // Holds prepared statement to execute.
        PreparedStatement sql = null;

        // Exception caught while processing; if set, completion runs only when pse asks for it.
        Throwable procEx = null;
        try {
            // 1.1. Obtain the PreparedStatement.
            sql = pse.prepareStatement();

            // Execute the statement.
            phase = IPreparedStatementExecutor.PHASE_EXECUTE;
            if(isBatch) {
                // Each batch count is passed in order, including negative driver codes such as
                // Statement.SUCCESS_NO_INFO.
                int res[] = sql.executeBatch();
                phase = IPreparedStatementExecutor.PHASE_PROCESS_RESULT;
                for(int i = 0; i < res.length; i++) {
                    pse.processUpdateCount(res[i]);
                }
            } else {
                // execute the statement, remembering weather we launched a "SELECT" or "UPDATE/DEL/INS..." sql-command
                // in case we we launched a SELECT (true returned on execute), loop as
                // statement's execution may result in multiple resultSets.
                boolean isResultSet = sql.execute();
                phase = IPreparedStatementExecutor.PHASE_PROCESS_RESULT;
                while(isResultSet) {
                    ResultSet rs = sql.getResultSet();

                    DefaultPredefinedConnUser.PredefinedPreparedStatementExecutor ppse = (pse instanceof DefaultPredefinedConnUser.PredefinedPreparedStatementExecutor) ? (DefaultPredefinedConnUser.PredefinedPreparedStatementExecutor)pse : null;

                    // Predefined executors are told after every row, including the row on which
                    // processing stops.
                    while(rs.next()) {
                        boolean cont = pse.processResultSet(rs);
                        if(ppse != null)
                            ppse.rsRowProcessed();
                        if(!cont)
                            break;
                    }
                    // PHASE_RESULTSET_CLOSE tags a failure from closing the result set.
                    phase = IPreparedStatementExecutor.PHASE_RESULTSET_CLOSE;
                    rs.close();

                    // in case we launched "UPDATE/DEL/INS or some other sql-command and there are any changed rows
                    phase = IPreparedStatementExecutor.PHASE_PROCESS_RESULT;
                    // Loops while further results are result sets. It stops at the first update
                    // count or when no results remain.
                    isResultSet = sql.getMoreResults();
                }
                int updateCount = sql.getUpdateCount();
                // Only one update count after the result sets is delivered; -1 means no more
                // results.
                if(updateCount != -1)
                    pse.processUpdateCount(updateCount);
                // When update count == -1, there are no more results of this statement.
            }
        } catch(Throwable ex) {
            // SQLExceptions go to processSQLException tagged with the phase they happened in and
            // are not rethrown. Any other Throwable is wrapped and rethrown after the finally
            // block runs, so PHASE_NAMES must cover phases 1 to 5.
            if(ex instanceof SQLException) {
                procEx = (SQLException)ex;
                pse.processSQLException(phase,(SQLException)procEx);
            } else {
                // delivering non-SQL exception
                final String methodName = Utils.class.getName() + ".executePreparedStatement()";
                final String message = "NON-SQLException detected while phase='" + IPreparedStatementExecutor.PHASE_NAMES[phase] + "' using " + pse;
                procEx = ex;
                throw new UnexpectedNestedException(methodName,message, ex);
            }
        } finally {
            // Completion always runs after success, and after an exception only if the executor
            // asks for it. sql is null when prepareStatement failed. A completion failure is
            // reported as PHASE_EXEC_COMPLETE.
            phase = IPreparedStatementExecutor.PHASE_EXEC_COMPLETE;
            // actual completion of the SQLCommand.
            if(procEx == null || pse.doCompleteAfterExeption()) {
                try {
                    pse.executionComplete(sql);
                } catch(SQLException ex) {
                    pse.processSQLException(phase,ex);
                }
            }
        }
    }

    /**
     * SQL-operation splitted into three phases: prepareStatement(), execute() and processResultSet().
     *
     * @param pse - IPreparedStatementExecutor callback object, that is run.
     * @param isBatch - must call executeBatch() for prepareStatement().
     * @throws UnexpectedNestedException - if \a pse terminated with an exception.
     *
     * @see IPreparedStatementExecutor
     */
    public static void executePreparedStatement(final IPreparedStatementExecutor pse,final boolean isBatch) {
        // Runs the executor on the calling thread. A terminated run is rethrown wrapped, with an
        // empty message.
        pse.run();
        final int _rs = pse.getRunnableState();
        // state 4 - terminated
        if(_rs == 4)
            throw new UnexpectedNestedException(Utils.class,"",pse.getTerminatedException());
    }

    public static void executePreparedStatement(final IPreparedStatementExecutor pse) {
        executePreparedStatement(pse,false);
    }

    /**
    * Returns String representation of certain result set (with column headers)
    * 
    * @param rs result set to process
    * @param colDelim delimiter between certain row columns
    * @return string representation of result set
    */
    public static String resultSet2String(final ResultSet rs, final char colDelim) throws SQLException {
        // The cursor must be before the first row. The first grid row holds column names, followed
        // by one row per record, so an empty result set yields only the header line.
        final ResultSetMetaData rsm = rs.getMetaData();
        final int colCount = rsm.getColumnCount();

        // waiting colCount-number of lists with rows
        final List[] colsData = new List[colCount];
        // waiting colCount-number of integers expressing max rows length in certain col
        final int colsDataMaxLength[] = new int[colCount];

        // inits
        for(int i = 0; i < colCount; i++) {
            colsData[i] = new ArrayList();
            colsDataMaxLength[i] = 0;
        }

        // builds data of the "grid", i.e. matrix with cols and rows info
        String cellData;
        Object o;
        int rowCount = 0;
        do {
            for(int i = 0; i < colCount; i++) {

                o = (rowCount == 0) ? rsm.getColumnName(i + 1) : rs.getObject(i + 1);
                // SQL NULL is shown as the text NULL.
                cellData = (o != null) ? o.toString() : "NULL";
                // prepare data for current "column"
                colsData[i].add(cellData);
                final int cellDataLength = (cellData != null) ? cellData.length() : 0;
                // calculate max row length for current "column"
                if(colsDataMaxLength[i] < cellDataLength)
                    colsDataMaxLength[i] = cellDataLength;
            }

            rowCount++;
        } while(rs.next());

        // The result set is closed here, so callers must not read it afterwards.
        rs.close();
        // build formatted string for the "grid"
        final StringBuilder sb = new StringBuilder();
        String curStr;
        for(int row = 0; row < rowCount; row++) {
            int padSpaces;
            for(int col = 0; col < colCount; col++) {
                curStr = (String)colsData[col].get(row);
                sb.append(curStr);
                if(col + 1 < colCount) {
                    // add extra padding spaces to align the columns
                    padSpaces = colsDataMaxLength[col] - curStr.length();
                    for(int i = 0; i < padSpaces; i++)
                        sb.append(' ');
                    sb.append(colDelim);
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
