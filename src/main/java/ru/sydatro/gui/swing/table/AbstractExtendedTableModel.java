/*
 * Base for extended table models that derives preferred column widths by measuring its own cell
 * text through TableUtilities and keeps the result once it is usable. getPreferredColumnWidth
 * reads that cached array. The index-checking overrides throw UnexpectedException for any column
 * or row index at or past the current count instead of delegating. Subclasses supply the counts
 * and may clear columnWidthExplorable so that wrappers over this model use getPreferredColumnWidth
 * rather than measuring.
 */
package ru.sydatro.gui.swing.table;

import javax.swing.table.AbstractTableModel;

import ru.sydatro.UnexpectedException;

public abstract class AbstractExtendedTableModel extends AbstractTableModel implements ExtendedTableModel {

	/**
	 * Measured widths, one per column; private and never reset here, so after the first usable
	 * measurement later data changes do not alter it.
	 */
	private int[] exploredColumnWidths;

	protected boolean columnWidthExplorable = true;

	public boolean isColumnWidthExplorable() {
		return columnWidthExplorable;
	}

	/**
	 * Synchronized so concurrent first callers do not measure at once. With default averaging,
	 * three rows of null cells give 1/3 = 0, so such an all-zero result is returned but not
	 * cached.
	 */
	protected synchronized int[] getExploredColumnWidths() {
		if (exploredColumnWidths == null) {
			int[] ecw = TableUtilities.exporeColumnsWidths(this);
			for (int i = 0; i < ecw.length; i++)
				if (ecw[i] > 0) {
					// кэшируем ширины, только если хотя бы одна колонка
					// имеет положительную ширину
					exploredColumnWidths = ecw;
					return ecw;
				}
			// иначе не кэшируем - ширины будут пересчитаны при следующем
			// запросе

			return ecw;
		}
		return exploredColumnWidths;
	}

	public abstract int getColumnCount();

	public abstract int getRowCount();

	protected boolean isColumnIndexValid(int colIndex) {
		return colIndex < getColumnCount();
	}

	protected boolean isRowIndexValid(int rowIndex) {
		return rowIndex < getRowCount();
	}

	public String getColumnTooltip(int columnIndex) {
		return null;
	}

	public int getPreferredColumnWidth(int colIndex) {
		if (isColumnIndexValid(colIndex)) {
			return (getExploredColumnWidths())[colIndex];
		}
		throw new UnexpectedException(this,
				"Запрошена ширина несуществующей колонки с индексом " + colIndex);
	}

	public String getColumnName(int colIndex) {
		if (isColumnIndexValid(colIndex)) {
			return super.getColumnName(colIndex);
		}
		throw new UnexpectedException(this,
				"Запрошено название несуществующей колонки с индексом "
						+ colIndex);
	}

	/**
	 * In-range cells give null here; only out-of-range indices throw, naming both indices.
	 */
	public Object getValueAt(int rowIndex, int colIndex) {
		if (isColumnIndexValid(colIndex)) {
			if (isRowIndexValid(rowIndex)) {
				return null;
			}
			throw new UnexpectedException(this,
					"Запрошено значение несуществующей строки с индексом "
							+ rowIndex + ", индекс колонки = " + colIndex);
		}
		throw new UnexpectedException(this,
				"Запрошено значение несуществующей колонки с индексом "
						+ colIndex + ", индекс строки = " + rowIndex);
	}

	public Class getColumnClass(int colIndex) {
		if (isColumnIndexValid(colIndex)) {
			return super.getColumnClass(colIndex);
		}
		throw new UnexpectedException(this,
				"Запрошен тип несуществующей колонки с индексом " + colIndex);
	}
}
