/*
 * Column sizing helpers: widths and labels from JDBC result-set metadata, widths measured in
 * characters from a TableModel's cell text, and methods that apply or proportionally scale widths
 * onto a JTable's columns. setColumnSizesByModel ties these together, measuring the model and
 * stretching the result to the table's current pixel width.
 */
package ru.sydatro.gui.swing.table;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import ru.sydatro.UnexpectedNestedException;

public abstract class TableUtilities {

	public static int[] extractColumnsWidths(ResultSetMetaData rsm,
			int charWidth) {
		try {
			int colsCount = rsm.getColumnCount();
			int[] colsWidth = new int[colsCount];
			for (int i = 0; i < colsCount; i++) {
				// JDBC columns are numbered from 1; a display size of 10 with charWidth 7 gives
				// 70.
				colsWidth[i] = rsm.getColumnDisplaySize(i + 1) * charWidth;
			}
			return colsWidth;
		} catch (SQLException ex) {
			throw new UnexpectedNestedException(TableUtilities.class.getName()
					+ ".extractColumnsWidths(" + rsm + ", " + charWidth + ")",
					"Error while detecting columns widths", ex);
		}
	}

	public static String[] extractColumnsNames(ResultSetMetaData rsm) {
		try {
			int colsCount = rsm.getColumnCount();
			String[] colsNames = new String[colsCount];
			for (int i = 0; i < colsCount; i++) {
				colsNames[i] = rsm.getColumnLabel(i + 1);
			}
			return colsNames;
		} catch (SQLException ex) {
			throw new UnexpectedNestedException(TableUtilities.class.getName()
					+ ".extractColumnsNames(" + rsm + ")",
					"Error while detecting columns names", ex);
		}
	}

	public static int[] exporeColumnsWidths(TableModel tm) {
        return exporeColumnsWidths(tm, false, true);
	}

    public static int[] exporeColumnsWidths(TableModel tm, boolean withHeaders, boolean average) {
		// When the base model under a wrapper chain says its widths are not explorable, its
		// declared preferred widths are returned and no cell is read.
		if (tm instanceof TableModelWrapper) {
			TableModelWrapper tmw = (TableModelWrapper) tm;
			TableModel stm = tmw.getBaseTableModel();
			if (stm instanceof ExtendedTableModel) {
				ExtendedTableModel etm = (ExtendedTableModel) stm;
				if (!etm.isColumnWidthExplorable()) {
					int cc = etm.getColumnCount();
					int[] ret = new int[cc];
					for (int i = 0; i < cc; i++) {
						ret[i] = etm.getPreferredColumnWidth(i);
					}
					return ret;
				}
			}
		}
		// Every column starts at 1. In average mode, lengths 3 and 5 over two rows give (1+3+5)/2
		// = 4; in maximum mode the same column gives 5.
		int ret[] = new int[tm.getColumnCount()];
		Arrays.fill(ret, 1);
		int rowCount = tm.getRowCount();
		int colCount = tm.getColumnCount();
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < colCount; col++) {
				Object val = tm.getValueAt(row, col);
				if (val != null) {
					int strLen = val.toString().length();
                    if(average) {
                        ret[col] += strLen;
                    } else {
                        if(strLen>ret[col]) {
                            ret[col] = strLen;
                        }
                    }
				}
			}
		}
        if(average && rowCount>0) {
            for (int col = 0; col < colCount; col++) {
                ret[col] = ret[col] / rowCount;
            }
        }
		// Header names only widen a column, never narrow it.
		if(withHeaders) {
			for (int i = 0; i < ret.length; i++) {
                String colName = tm.getColumnName(i);
                if(colName!=null && colName.length()>ret[i]) {
                    ret[i] = colName.length();
                }
            }
		}
		return ret;
	}

	private TableUtilities() {
	};

	/**
	 * colSizes is indexed by model column when colIdendexesByModel is true, otherwise by view
	 * position, so reordered columns can use either layout.
	 */
	public static void setColumnSizes(JTable table, int[] colSizes, boolean colIdendexesByModel) {
		TableColumnModel cm = table.getColumnModel();
		int colCount = cm.getColumnCount();
		for (int c = 0; c < colCount; c++) {
			int width = colSizes[colIdendexesByModel ? table.convertColumnIndexToModel(c) : c];
			TableColumn tc = cm.getColumn(c);
			tc.setWidth(width);
			tc.setPreferredWidth(width);
		}
	}

	/**
	 * Scales sizes in place to sum to about viewWidth: 300 with sizes 10 and 20 gives factor 10
	 * and sizes 100 and 200; truncation can leave the sum a few pixels short.
	 */
	public static void convertModelColSizes2ViewColSizes(int viewWidth, int[] colSizes) {
		int totalModelWidth = 0;
		for (int i = 0; i < colSizes.length; i++) {
			totalModelWidth += colSizes[i];
		}
		double k = ((double)viewWidth)/totalModelWidth;
		for (int i = 0; i < colSizes.length; i++) {
			colSizes[i] = (int)(colSizes[i]*k);
		}
	}

	public static boolean setColumnSizesByModel(JTable table) {
		int totalWidth = table.getWidth();
		TableModel tm = table.getModel();
		// Nothing is changed, and false returned, while the table has no width yet or the model
		// has no rows.
		if(!(totalWidth<=0 || tm.getRowCount()==0)) {
			TableColumnModel cm = table.getColumnModel();
			int colCount = cm.getColumnCount();
			int totalModelWidth = 0;
			int[] modelWidths = exporeColumnsWidths(tm, true, true);
			// Only columns in the column model count toward the total, so hidden model columns
			// take no share of the width.
			for (int i = 0; i < colCount; i++) {
				int modelIndex = cm.getColumn(i).getModelIndex();
				totalModelWidth += modelWidths[modelIndex];
			}
			double k = ((double) totalWidth) / totalModelWidth;
			for (int i = 0; i < colCount; i++) {
				TableColumn tc = cm.getColumn(i);
				int w = (int) (modelWidths[tc.getModelIndex()] * k);
				tc.setPreferredWidth(w);
				tc.setWidth(w);
			}
			return true;
		}
		return false;
	}

}
