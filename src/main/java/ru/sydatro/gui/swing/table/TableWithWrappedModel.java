/*
 * LOV table whose JTable shows a wrapper model, reporting selected rows as indices of the
 * innermost model.
 */
package ru.sydatro.gui.swing.table;

import javax.swing.JTable;

import ru.sydatro.gui.swing.table.lov.LOVTable;

public class TableWithWrappedModel extends LOVTable {

	protected final TableModelWrapper modelWrapper;

	public TableWithWrappedModel(ExtendedTableModel lovData, int selectionMode, TableModelWrapper modelWrapper,
			JTableFactory jTableFactory) {

		super(lovData, selectionMode, jTableFactory);
		JTable table = this.table;
		this.modelWrapper = modelWrapper;
		table.setModel(modelWrapper);
	}

	public int[] getSelectedRows() {

		int[] ret = super.getSelectedRows();
		// Rewrites the array in place through the whole wrapper chain.
		modelWrapper.tanslateRows(ret);
		return ret;
	}
}
