package ru.sydatro.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL executor (JDBC general version) for structure: Prepare Statement, Exexute it, Process ResultSet, Close statement
 */

public interface LVSQLExecutor {
    /**
     * used for error navigation (only if record or another usable info has impact on error.)
     */
    String getPreparedStatementName() throws SQLException;

    /**
     * used for message into error (only if record or another usable info has impact on error.)
     */
    String getPreparedStatementDesc() throws SQLException;

    /**
     * Called first. The returned statement is then executed and its results are passed to
     * processResultSet or processUpdateCount, and it is closed afterwards only when
     * isStatementClosable is true.
     */
    PreparedStatement prepareStatement() throws SQLException;

    /**
     * does other process as well!
     *
     * @return true if need to continue process resultset
     * @param resultSet  resultSet to process
     * @throws SQLException  on error
     */
    boolean processResultSet(ResultSet resultSet) throws SQLException;

    /**
     * does other process as well!
     *
     * @param updateCount  update count
     */
    void processUpdateCount(int updateCount) throws SQLException;

    /**
     * Actions after execution without exception, but this method doesn't call on exception!
     *
     * @param ps PreparedStatement instance to process
     */
    void executionComplete(PreparedStatement ps) throws SQLException;

    /**
     * if returned method returns true then PreparedStatement will be closed after processResultSet.
     * if false, we don`t close it (f.x. db purposes includes exchange with remote Client)
     *
     * @return boolean  true if statement is closeable
     */
    boolean isStatementClosable() throws SQLException;

}
