/*
 * JTable that builds one column per model column itself, so each column can get its preferred
 * width from the given array.
 */
package ru.sydatro.gui.swing.table.samples;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class SampleTable extends JTable {

  public SampleTable(TableModel model, int []colsWidth) {
    setAutoCreateColumnsFromModel(false);
    setModel(model);
    for(int i = 0, colsCount = model.getColumnCount(); i < colsCount; i++) {
      TableColumn column = new TableColumn(i);
      // Columns past the end of colsWidth keep the default width.
      if(colsWidth.length > i)column.setPreferredWidth(colsWidth[i]);
      addColumn(column);
    }
  }

}
