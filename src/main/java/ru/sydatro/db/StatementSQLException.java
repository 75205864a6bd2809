/*
 * SQLException that replaces a driver exception while adding statement context: the execution
 * phase, callable or prepared, name, source, description and process name. It copies the message,
 * SQLState, vendor code and next-exception chain. It keeps the original stack trace only as text.
 * The printStackTrace overrides print that text, so the wrapped exception's trace shows where this
 * one is printed.
 */
package ru.sydatro.db;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

/**
 * Exception raisebles into IPreparedStatementExecutor processing
 */
public class StatementSQLException extends SQLException {
   public final byte oper;
   public final Boolean isCallable;
   public final String statementName;
   public final String statementSource;
   public final String description;
   public final String processName;
   /**
    * Stack trace of the wrapped SQLException, captured once in the constructor.
    */
   public final String stackTrace;

   public StatementSQLException(byte oper, Boolean isCallable, String statementName, String statementSource, SQLException sqlEx, String description, String processName) {
      super(sqlEx.getMessage(), sqlEx.getSQLState(), sqlEx.getErrorCode());
      // Only the next-exception chain is carried over; sqlEx itself is not set as the cause.
      setNextException(sqlEx.getNextException());

      StringWriter sw = new StringWriter();
      sqlEx.printStackTrace(new PrintWriter(sw));
      stackTrace = sw.toString();

      this.isCallable = isCallable;
      this.statementName = statementName;
      this.statementSource = statementSource;
      this.oper = oper;
      this.description = description;
      this.processName = processName;
   }

   public StatementSQLException(Boolean isCallable, String statementName, String statementSource, SQLException sqlEx) {
      // The shorter constructors default the phase to PHASE_PREPARE and leave description and
      // process name null.
      this(IPreparedStatementExecutor.PHASE_PREPARE, isCallable, statementName, statementSource, sqlEx, null, null);
   }

   public StatementSQLException(String statementName, String statementSource, SQLException sqlEx) {
      this(IPreparedStatementExecutor.PHASE_PREPARE, null, statementName, statementSource, sqlEx, null, null);
   }

   public StatementSQLException(byte oper, String statementName, String statementSource, SQLException sqlEx) {
      this(oper, null, statementName, statementSource, sqlEx, null, null);
   }

   public byte getOper() {
      return oper;
   }

   public String getOperDesc() {
      // The phase code is used as an index, so it must lie in 0..5; e.g. 2 gives "execute".
      return IPreparedStatementExecutor.PHASE_NAMES[getOper()];
   }

   public Boolean isCallable() {
      return isCallable;
   }
   
   public String getStatementName() {
      return statementName;
   }

   public String getStatementSource() {
      return statementSource;
   }

   public String getStatementDescription() {
      return description;
   }

   public String getProcessName() {
      return processName;
   }

   public String getSQLExStackTrace() {
      return stackTrace;
   }

   public void printStackTrace(PrintWriter s) {
      // Writes the stored text without flushing and without a trailing line break, unlike the
      // PrintStream version below.
      s.write(stackTrace);
   }

   public void printStackTrace(PrintStream s) {
      s.println(stackTrace);
   }

   public void printStackTrace() {
      printStackTrace(System.err);
   }

   public String toString() {
      // A null isCallable omits the statement type and a null description omits that part; e.g.
      // oper 1 with TRUE adds "; oper=prepare, statementType=callable".
      return
            super.toString()
                  + "; oper=" + IPreparedStatementExecutor.PHASE_NAMES[oper]
                  + (isCallable != null ? ", statementType=" + (isCallable ? "callable" : "prepared") : "")
                  + ", statementName=" + statementName
                  + ", statementSource=" + statementSource
                  + (description != null ? ", description=" + description : "");
   }
}
