/*
 * Callbacks for running one prepared statement in phases: create it, handle each result set or
 * update count, finish, and react to SQL errors by phase. It also extends SLProcess. The byte
 * phase codes are indices into PHASE_NAMES.
 */
package ru.sydatro.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.sydatro.util.slp.SLProcess;

public interface IPreparedStatementExecutor<PS extends PreparedStatement> extends SLProcess {
   // error phases:
   public final static byte PHASE_UNDEF = 0;
   public final static byte PHASE_PREPARE = 1;
   public final static byte PHASE_EXECUTE = 2;
   public final static byte PHASE_PROCESS_RESULT = 3;
   public final static byte PHASE_EXEC_COMPLETE = 4;
   public final static byte PHASE_RESULTSET_CLOSE = 5;

   /**
    * Indexed by the PHASE_ codes (0 to 5), so a new phase needs its name at the same position;
    * StatementSQLException looks names up here.
    */
   public final static String[] PHASE_NAMES = new String[]{
         "unknown",
         "prepare",
         "execute",
         "process result",
         "execution complete",
         "closing ResultSet"
   };

   PS prepareStatement() throws SQLException;

   boolean processResultSet(ResultSet res) throws SQLException;

   void processUpdateCount(int updateCount);

   void executionComplete(PreparedStatement ps) throws SQLException;

   /**
    * @param phase specifies execute phase
    * @param exception for exception processing
    */
   void processSQLException(byte phase, SQLException exception);

   boolean doCompleteAfterExeption();
}
