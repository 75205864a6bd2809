/*
 * Extends TableModel with a column-width flag, preferred widths and tooltips; EMPTY is one shared
 * model with no rows or columns, and Utils gathers every column's preferred width into an array.
 */
package ru.sydatro.gui.swing.table;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public interface ExtendedTableModel extends TableModel {

	/**
	 * Marker width that EMPTY returns; Integer.MIN_VALUE cannot be a real width.
	 */
	public static final int UNDEFINED_COLUMN_WIDTH = Integer.MIN_VALUE;

	public static final ExtendedTableModel EMPTY = new Utils.EmptyTableModel();

	static class Utils {

		static final class EmptyTableModel extends AbstractTableModel implements
				ExtendedTableModel {

			public boolean isColumnWidthExplorable() {
				return false;
			}

			public int getRowCount() {
				return 0;
			}

			public int getColumnCount() {
				return 0;
			}

			public Object getValueAt(int row, int column) {
				return null;
			}

			public int getPreferredColumnWidth(int columnIndex) {
				return UNDEFINED_COLUMN_WIDTH;
			}

			public String getColumnTooltip(int columnIndex) {
				return null;
			}
		}

		/**
		 * Calls getPreferredColumnWidth once per column, so zero columns give an empty array.
		 */
		public static int[] getPreferredColumnWidthsAsInts(ExtendedTableModel tm) {
			int colCount = tm.getColumnCount();
			int[] ret = new int[colCount];
			for (int i = 0; i < colCount; i++) {
				ret[i] = tm.getPreferredColumnWidth(i);
			}
			return ret;
		}

		public static double[] getPreferredColumnWidthsAsDoubles(ExtendedTableModel tm) {
			int colCount = tm.getColumnCount();
			double[] ret = new double[colCount];
			for (int i = 0; i < colCount; i++) {
				ret[i] = tm.getPreferredColumnWidth(i);
			}
			return ret;
		}
	}

	/**
	 * When false, TableUtilities.exporeColumnsWidths takes widths from getPreferredColumnWidth
	 * instead of measuring cell text.
	 */
	public boolean isColumnWidthExplorable();

	public int getPreferredColumnWidth(int columnIndex);

	public String getColumnTooltip(int columnIndex);

}
