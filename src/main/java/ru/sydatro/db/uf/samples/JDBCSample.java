/*
 * Console examples of reading and changing rows through the JDBC table adapter. Each example gets
 * a connection from the singleton Environment and looks up an UnTable by name through a new
 * JDBCUnTablesAdapter. It then asks a UFRowFactoriesFactory for that table's row factory and
 * selects, deletes or prints rows. Exceptions raised after the adapter is created are printed
 * rather than rethrown. main runs only the select-by-columns example and then drops the
 * environment's connections.
 */
package ru.sydatro.db.uf.samples;

import java.io.IOException;
import java.util.Arrays;

import ru.sydatro.db.defined.PredefinedConnection;
import ru.sydatro.db.defined.uf.UFRowFactoriesFactory;
import ru.sydatro.db.defined.uf.UFRowFactory;
import ru.sydatro.db.uf.UnRow;
import ru.sydatro.db.uf.UnRowPKey;
import ru.sydatro.db.uf.UnTable;
import ru.sydatro.db.uf.UnTableRowFactoriesFactory;
import ru.sydatro.db.uf.UnTableRowFactory;
import ru.sydatro.db.uf.UnTableUtilities;
import ru.sydatro.db.uf.jdbc.JDBCUnTablesAdapter;
import ru.sydatro.db.uf.samples.env.Environment;
import ru.sydatro.env.ApplicationEnvironmentException;

/**
 * Samples of JDBC DB object factory usage.
 */
public class JDBCSample {
  public static void main(String argsList[]) throws Exception {
    System.out.println("JDBCSample begin...");
    Environment env = Environment.get();

    // Failures after the adapter is created are caught inside this call, so dropConnections below
    // still runs.
    testSelByCols();

    env.dropConnections();
    System.out.println("\nJDBCSample done.");
  }

  private static void testSelAll() 
    throws ApplicationEnvironmentException, IOException 
  {
    Environment env = Environment.get();
    JDBCUnTablesAdapter je = new JDBCUnTablesAdapter(getConnection());
    try {
      UnTable t = je.getUnTable("ORDT_PP");
      UnTableRowFactoriesFactory ff = new UFRowFactoriesFactory(getConnection());
      UFRowFactory urf = (UFRowFactory) ff.getUnTableRowFactory(t);

      urf.pullAllRows(new UnTableRowFactory.RowConsumer() {
        int i = 0;
        public boolean acceptRow(UnRow row) {
          System.out.println("row " + (++i) + ": " + row);
          // Returning false stops the pull; i is incremented before the test, so row 17 is
          // printed, 17 < 17 is false, and at most 17 rows appear.
          return i < 17;
        }
      });
    }
    catch (Exception ex) {
      System.out.println("\nERROR!:" + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Each call asks the environment for the connection registered under the fixed name
   * JDBCSampleConnection.
   */
  private static PredefinedConnection getConnection() 
    throws ApplicationEnvironmentException, IOException 
  {
    Environment env = Environment.get();
    return env.getConnection("JDBCSampleConnection");
  }

  private static void deleteObject(String tableName, UnRowPKey id) 
    throws ApplicationEnvironmentException, IOException 
  {
    Environment env = Environment.get();
    JDBCUnTablesAdapter je = new JDBCUnTablesAdapter(getConnection());
    try {
      UnTable t = je.getUnTable(tableName);
      UnTableRowFactoriesFactory ff = new UFRowFactoriesFactory(getConnection());
      UnTableRowFactory urf = ff.getUnTableRowFactory(t);

      // An exception thrown here skips both the printout and the commit below.
      int rowsDeleted = urf.cascadeDelete(id, ff);
      System.out.println("rowsDeleted=" + rowsDeleted);
      // Reached only after the delete and the printout have both succeeded.
      getConnection().commit();
    }
    catch (Exception ex) {
      System.out.println("\nERROR!:" + ex);
      ex.printStackTrace();
    }
  }

  private static void testSelByCols() 
    throws ApplicationEnvironmentException, IOException 
  {
    Environment env = Environment.get();
    JDBCUnTablesAdapter je = new JDBCUnTablesAdapter(getConnection());
    try {
      UnTable t = je.getUnTable("ORD_ITEM");
      UnTableRowFactoriesFactory ff = new UFRowFactoriesFactory(getConnection());
      UFRowFactory urf = (UFRowFactory) ff.getUnTableRowFactory(t);
      // Column names and values are matched by position: RES_ID with "115" and CNSL with "1".
      UnRow[] rows = urf.getRowsByColumns(new String[] {"RES_ID", "CNSL"}, 
        new String[] {"115", "1"});
      System.out.println("" + rows.length + " selected:");
      for (int i = 0; i < rows.length; i++) {
        System.out.println(rows[i]);
      }
    }
    catch (Exception ex) {
      System.out.println("\nERROR!:" + ex);
      ex.printStackTrace();
    }
  }

  private static void testDelByCols() 
    throws ApplicationEnvironmentException, IOException 
  {
    Environment env = Environment.get();
    JDBCUnTablesAdapter je = new JDBCUnTablesAdapter(getConnection());
    try {
      UnTable t = je.getUnTable("DPRT_VP");
      UnTableRowFactoriesFactory ff = new UFRowFactoriesFactory(getConnection());
      UFRowFactory urf = (UFRowFactory) ff.getUnTableRowFactory(t);
      // Unlike deleteObject, no commit follows this delete.
      int rd = urf.deleteRowsByColumns(
        new String[] {"VAL"}, 
        new String[] {"51"});
      System.out.println("deleted " + rd + " rows!");
    }
    catch (Exception ex) {
      System.out.println("\nERROR!:" + ex);
      ex.printStackTrace();
    }
  }

  private static void test1() 
    throws ApplicationEnvironmentException, IOException 
  {
    Environment env = Environment.get();
    JDBCUnTablesAdapter je = new JDBCUnTablesAdapter(getConnection());

    String tableName = "TYPE_PARTNER";
    // Two-value key, 1 and 2, used by selectOne below.
    UnRowPKey pk = new UnRowPKey(new Object[]{new Integer(1), new Integer(2)});
    try {
      UnTable t = je.getUnTable(tableName);
      // Prints the standard statements generated for the table before any row is read.
      System.out.println(Arrays.asList(UnTableUtilities.getStandartStatements(t)));

      UnTableRowFactoriesFactory ff = new UFRowFactoriesFactory(getConnection());
      UnTableRowFactory urf = ff.getUnTableRowFactory(t);
      UnRow row = urf.selectOne(pk);
      System.out.println("row=" + row);
    }
    catch (Exception ex) {
      System.out.println("\nERROR!:" + ex);
      ex.printStackTrace();
    }
  }
}
