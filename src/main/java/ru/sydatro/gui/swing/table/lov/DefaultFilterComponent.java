/*
 * Builds a filter input: a text field next to a mode button, both driving a composite of two
 * string filters. Each edit of the field is pushed into the current filter's substring, with empty
 * text stored as null. Enter in the field runs that filter's doFiltering. The button moves to the
 * next filter and loads that filter's own saved substring into the field. The switching flag keeps
 * the field reload during a mode change from being written back into any filter.
 */
package ru.sydatro.gui.swing.table.lov;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.sydatro.gui.swing.table.flt.ByStringFilter;
import ru.sydatro.gui.swing.table.flt.CompositeTableModelFilter;
import ru.sydatro.gui.swing.table.flt.SQLLikeFilter;
import ru.sydatro.gui.swing.table.flt.SimpleStringFilter;
import ru.sydatro.gui.swing.table.flt.TableModelFilter;

/**
 *TODO: может быть и через Box не хуже получится..
 */
public class DefaultFilterComponent implements FilterComponent {
	/**
	 * Button labels, picked by the current filter index, so there must be one label for each
	 * filter in filter, in the same order.
	 */
	private static final String[] MODE_NAMES = {
		" фильтр: ", " подстрока: ",
	};
	protected final CompositeTableModelFilter filter = new CompositeTableModelFilter(new ByStringFilter[]{
		new SQLLikeFilter(), new SimpleStringFilter()
	});
	protected final JTextField filterField = new JTextField(16);
	protected final JButton modeSwitcher;
	protected final JTextField fltStringFileld;
	protected final JComponent visualComp;
	/**
	 * True only while the mode button's handler runs; the document listener ignores edits while it
	 * is set.
	 */
	private boolean switching = false;

	public DefaultFilterComponent() {
		//при переключении режима текст поля не передается в фильтр
		filterField.getDocument().addDocumentListener(
				new DocumentListener() {
					// The substring always goes to whichever filter is current at the time of the
					// edit.
					private void set() {
						if (!switching) {
							String s = getFilterField().getText();
							ByStringFilter f = (ByStringFilter) filter.getCurrentFilter();
							f.setSubStr((s.length() != 0) ? s : null);
						}
					}

					public void changedUpdate(DocumentEvent e) {
						set();
					}

					public void insertUpdate(DocumentEvent e) {
						set();
					}

					public void removeUpdate(DocumentEvent e) {
						set();
					}
				}
				);
		filterField.addActionListener(
			new ActionListener() {
				// Enter applies the current filter; typing alone only updates its substring.
				public void actionPerformed(ActionEvent evt) {
					ByStringFilter f = (ByStringFilter) filter.getCurrentFilter();
					f.doFiltering();
				}
			}
		);
		JPanel visPanel = new JPanel(new BorderLayout(4, 0));
		modeSwitcher = new JButton();
		modeSwitcher.setBorder(null);
		modeSwitcher.setFocusPainted(false);
		modeSwitcher.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// setText below fires a remove and then an insert, and the remove briefly
						// empties the field; without this flag that null would be pushed into the
						// new current filter.
						switching = true;
						int ci = filter.getCurrFilterIndex();
						ci++;
						// Wraps around: with two filters, index 1 goes back to 0.
						if (ci == filter.getFilters().length) {
							ci = 0;
						}
						ByStringFilter f = (ByStringFilter) filter.getFilters()[ci];
						String s = f.getSubStr();
						filter.setCurrFilterIndex(ci);
						fltStringFileld.setText((s != null) ? s : "");
						confSwithcher();
						switching = false;
					}
				}
				);
		// The same field as filterField; both names refer to it.
		fltStringFileld = getFilterField();
		visPanel.add(modeSwitcher, BorderLayout.WEST);
		visPanel.add(fltStringFileld, BorderLayout.CENTER);
		visualComp = visPanel;
		// Sets the initial label to match the starting filter index.
		confSwithcher();
	}

	private void confSwithcher() {
		modeSwitcher.setText(MODE_NAMES[filter.getCurrFilterIndex()]);
	}

	public JTextField getFilterField() {
		return filterField;
	}

	public TableModelFilter getTableModelFilter() {
		return filter;
	}

	public JComponent getFilterComponent() {
		return visualComp;
	}
}
