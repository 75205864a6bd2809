/*
 * A date cell editor for a JTable. A double click puts a borderless white button into the cell
 * that shows the cell's date, and pressing the button opens a CalendarLOVDialog preset to that
 * date. getTableCellEditorComponent records the table and the starting value. The button's
 * listener replaces that value only when the dialog returns 1, then stops editing so the table
 * reads the result from getCellEditorValue.
 */
package ru.sydatro.gui.swing.table.lov;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import ru.sydatro.gui.swing.calendar.lov.CalendarLOV;
import ru.sydatro.gui.swing.calendar.lov.CalendarLOVDialog;

public class JCalendarTableCellEditor extends DefaultCellEditor {

	private final CalendarLOV calendarLOV;
	private final String dialogTitle;
	private Object currentValue = null;
	private JTable curJTable;

	public JCalendarTableCellEditor() {
		this(new CalendarLOV(), "выбор даты/времени");
	}

	public JCalendarTableCellEditor(final boolean nullDateAllowed, final String dialogTitle) {
		this(new CalendarLOV(CalendarLOV.DEFAULT_DATE_FORMAT, nullDateAllowed), dialogTitle);
	}

	public JCalendarTableCellEditor(final DateFormat newDateFormat, final boolean nullDateAllowed, final String dialogTitle) {
		this(new CalendarLOV(newDateFormat, nullDateAllowed), dialogTitle);
	}

	public JCalendarTableCellEditor(final CalendarLOV calendarLOV, final String dialogTitle) {
		// DefaultCellEditor needs a component at construction; the JCheckBox is replaced by the
		// button that createEditorComponent stores in editorComponent.
		super(new JCheckBox());
		this.calendarLOV = calendarLOV;
		this.dialogTitle = dialogTitle;
        // A single click only selects the cell; editing starts on the second click.
        setClickCountToStart(2);
        createEditorComponent();
	}

	private void createEditorComponent() {
		JButton starterButton = new JButton("");
		starterButton.setBackground(Color.white);
		starterButton.setBorderPainted(false);
		starterButton.setMargin(new Insets(0,0,0,0));
		starterButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Cell values must be Date or null, or this cast throws ClassCastException.
				calendarLOV.setSelectedDate((Date)currentValue);
				CalendarLOVDialog dialog = new CalendarLOVDialog(calendarLOV, curJTable, dialogTitle, true);
				//bring up the dialog at same point as starterButton
				dialog.setLocation(editorComponent.getLocation());
				int result = dialog.showLOV();

				// 1 - the selection was applied in the dialog
				if (result == 1) currentValue = dialog.getCalendarLOV().getSelectedDate();

				// Editing stops even when the dialog was cancelled; the table then receives
				// currentValue, which still holds the value the cell started with.
				fireEditingStopped();
			}
		});
		editorComponent = starterButton;
	}

	private JButton getStarterButton() {
		return (JButton) editorComponent;
	}

	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}

	public Object getCellEditorValue() {
		return currentValue;
	}

	public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
		JButton starterButton = getStarterButton();
		curJTable = table;
		// A null cell shows an empty button; otherwise the date is formatted with the
		// CalendarLOV's own format, the same one the dialog uses.
		starterButton.setText((value != null) ? calendarLOV.getDateFormat().format((Date) value) : "");
		currentValue = value;
		return starterButton;
	}
}
