/*
 * Command-line tool that runs a query against an Oracle database through JDBC, loads the result
 * into a SourceTableModel and serializes it to a file named from the given path prefix. main
 * registers the driver, then saveJDBCTable opens the connection, builds the model from the result
 * set metadata and fills it on the calling thread while a background thread prints progress. Any
 * failure is printed and ends the process with status 1.
 */
package ru.sydatro.gui.swing.table.samples;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

public class JDBCTableCreator {
  // Settings: system properties named by this class's full name and the setting, e.g.
  // "ru.sydatro.gui.swing.table.samples.JDBCTableCreator.CONNECT_STRING".
  private static final String CONNECT_STRING = getSetting("CONNECT_STRING", "jdbc:oracle:thin:@db.example:1521:wrk");
  private static final String USER_NAME = getSetting("USER_NAME", "<db-user>");
  private static final String PASSWORD = getSetting("PASSWORD", "<db-password>");

  private static String getSetting(String name, String defaultValue) {
    return System.getProperty(JDBCTableCreator.class.getName() + '.' + name, defaultValue);
  }

  private static Connection getConnection() throws SQLException {
    return DriverManager.getConnection(CONNECT_STRING, USER_NAME, PASSWORD);
  }

  private static void saveJDBCTable(String path) throws SQLException {
   Connection conn = getConnection();
   PreparedStatement ps = conn.prepareStatement(
    "select rpad('-' || ID, 6) ID,"+
    " '-' || rpad(OKDP_ID, 6) OKDP, rtrim(rpad(Name, 40)) name"+
      "/*, k_o_d*/"+
      " from okdp"
   );
   ResultSet rs = ps.executeQuery();
   // Only column labels and widths come from the metadata here; the rows are added by load below.
   final SourceTableModel t = new SourceTableModel(rs.getMetaData(), "source_data");
   new Thread(new Runnable() {
     public void run() {
       // Polls every 3 seconds until load sets the loaded flag, then prints the data name once.
       while(!t.isLoaded()) {
         try {
           Thread.currentThread().sleep(3000);
           System.out.println("" + t.getRowCount() + " rows loaded.");
         } catch(InterruptedException ex) {}
       }
       System.out.println(t.getDataName() + " is loaded.");
     }
   }).start();
   // A delay of 0 reads rows without pausing; load stops after 500 rows, so that is the most the
   // file can hold.
   t.load(rs, 0);
   // Writes to args[0] followed by "source_data.gif", e.g. "out/" gives "out/source_data.gif".
   t.save(path);
  }

  public static void main(String[] args) {
    if (args.length < 1)
      System.out.println("You must specify a path to store the data!");
    else try {
      DriverManager.registerDriver(new OracleDriver());
      saveJDBCTable(args[0]);
    } catch (Exception ex) {
      System.err.println("Error while working with JDBCTable: " + ex);
      System.exit(1);
    }
  }

}
