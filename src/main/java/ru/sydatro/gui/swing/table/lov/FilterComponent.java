/*
 * Pairs a table model filter with the Swing component that edits it.
 */
package ru.sydatro.gui.swing.table.lov;

import javax.swing.JComponent;

import ru.sydatro.gui.swing.table.flt.TableModelFilter;

public interface FilterComponent {
	public TableModelFilter getTableModelFilter();
	public JComponent getFilterComponent();
}
