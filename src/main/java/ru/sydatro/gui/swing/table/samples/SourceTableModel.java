/*
 * Table model that holds rows read from a JDBC result set, together with per-column pixel widths
 * and a data name, and can be saved to and read back from a serialized file. A model built from
 * metadata starts unloaded with columns only; load fills the rows once and sets the loaded flag.
 * Serialization writes a Saver wrapping a WireData snapshot instead of the model, and reading that
 * Saver back rebuilds a loaded model through the private constructor.
 */
package ru.sydatro.gui.swing.table.samples;

import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.util.Compressor;

public class SourceTableModel extends DefaultTableModel
  implements EdiTableModel, java.io.Serializable {
  private static final int DEFAULT_SCREEN_CHAR_WIDTH = 7;
  protected final String dataName;
  protected final int []colsWidth;
  protected boolean loaded = false;

  public SourceTableModel(ResultSetMetaData rsm, String dataName)
    throws SQLException {
    int colsCount = rsm.getColumnCount();
    String []colsSQLNames = new String[colsCount];
    this.colsWidth = new int[colsCount];
    // JDBC columns are 1-based. Width is display size times 7 pixels, so a 40-character column
    // gets 280.
    for(int i = 0; i < colsCount; i++) {colsSQLNames[i] = rsm.getColumnLabel(i+1); colsWidth[i] = rsm.getColumnDisplaySize(i+1)*DEFAULT_SCREEN_CHAR_WIDTH;}
    this.dataName = dataName;
  super.setColumnIdentifiers(colsSQLNames);
  }

  /**
   * Used only when a Saver is read back; rows and column names come from the stored vectors, so
   * the model counts as loaded.
   */
  private SourceTableModel(WireData wd) {
    super(wd.data, wd.columnNames);
    this.dataName = wd.dataName;
    this.colsWidth = wd.colsWidth;
    loaded = true;
  }

  /**
   * Copies only the column names of tm, not its rows, and marks the model loaded so that load will
   * never fill it later.
   */
  public SourceTableModel(TableModel tm, String dataName, int[] colsWidth) {
    super(0, tm.getColumnCount());
    Vector v = new Vector(tm.getColumnCount());
    for(int i = 0; i < tm.getColumnCount(); i++)
      v.add(tm.getColumnName(i));
    setColumnIdentifiers(v);
    this.dataName = dataName;
    this.colsWidth = colsWidth;
    loaded = true;
  }

  /**
   * Returns at once if already loaded. When delay is positive it pauses that many milliseconds
   * after each row; an interruption only cuts the pause short.
   */
  public synchronized void load(ResultSet rs, int delay) throws SQLException {
    if (loaded) return;
    // at most 500 rows are taken from the result set
    for(
      int colsCount = getColumnCount(), rowCounter = 0;
      rs.next();
    ) { Vector row = new Vector(colsCount);
        for (int i = 0; i < colsCount; i++)
          row.add(rs.getObject(i + 1));
        addRow(row);
        if (++rowCounter >= 500)
          break;
        if (delay > 0)
          try {
            Thread.currentThread().sleep(delay);
          } catch (InterruptedException ex) {}
    }
    // Frees the unused capacity of the row vector now that no more rows are added here.
    dataVector.trimToSize();
    loaded = true;
  }

  public int getPreferredColumnWidth(int colIndex) {
    return colsWidth[colIndex];
  }

  public String getDataName() {
    return dataName;
  }

  public boolean isLoaded() {return loaded;}

  /**
   * Serializable snapshot that shares, rather than copies, the model's row and column-name
   * vectors.
   */
  private static class WireData implements Serializable {
    final String dataName;
    final int[] colsWidth;
    final Vector data;
    final Vector columnNames;

    WireData(SourceTableModel t) {
      this.dataName = t.dataName;
      this.colsWidth = t.colsWidth;
      this.data = t.dataVector;
      this.columnNames = t.columnIdentifiers;
    }
  }

  private static class Saver extends Compressor.Saver {
    public Saver(WireData t) {super(t);}

    /**
     * Turns the WireData restored by the parent back into a SourceTableModel.
     */
    public Object readResolve() throws ObjectStreamException {
      return new SourceTableModel((WireData)super.readResolve());
    }
  }

  /**
   * Called by serialization, so the stream holds a Saver around WireData instead of the model's
   * own fields.
   */
  public Object writeReplace() throws ObjectStreamException {
    return new Saver(new WireData(this));
  }

  public void save(String path) {
    try {
      // path is a prefix, not a directory: "out/" with data name source_data gives
      // "out/source_data.gif", so a directory path needs its trailing separator.
      FileOutputStream fos = new FileOutputStream(path + dataName + ".gif");
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.writeObject(this);
      oos.close();
      fos.close();
    } catch(Exception ex) {throw new UnexpectedNestedException(this, "Error while serializing JDBCTable dataName=" + dataName, ex);}
  }

  public static SourceTableModel load(String cpFileName) {
    try {
      System.out.println("loading data from resource " + cpFileName);
      // Resolves against the system class loader; a missing resource gives null, the next call
      // then fails and the failure is rethrown wrapped.
      URL fileURL = ClassLoader.getSystemResource(cpFileName);
      System.out.println("loading data from URL " + fileURL);
      ObjectInputStream ois = new ObjectInputStream(fileURL.openStream());
      SourceTableModel ret = (SourceTableModel)(ois.readObject());
      ois.close();
      return ret;
    } catch(Exception ex) {
    ex.printStackTrace();
      throw new UnexpectedNestedException(SourceTableModel.class, "Error while deserializing JDBCTable from file=" + cpFileName, ex);
    }
  }
}
