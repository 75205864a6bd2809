/*
 * Table model that also inserts and removes rows by position and reports per-column widths and a
 * data name.
 */
package ru.sydatro.gui.swing.table.samples;

import javax.swing.table.TableModel;

public interface EdiTableModel extends TableModel {
  void insertRow(int position, Object[] row);
  void removeRow(int position);
  int getPreferredColumnWidth(int colNo);
  String getDataName();
}
