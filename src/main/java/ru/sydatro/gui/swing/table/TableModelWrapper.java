/*
 * Base for table models stacked over another TableModel. Cell and column queries pass straight
 * through to the wrapped model, and the wrapper listens to that model, handing data events to the
 * subclass's tableDataChanged and forwarding header events unchanged. Wrappers can chain, and the
 * row-index helpers walk that chain down to the innermost non-wrapper model. A separate listener
 * list delivers parameter-change notifications to ParamsChangeListeners.
 */
package ru.sydatro.gui.swing.table;

import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class TableModelWrapper extends AbstractTableModel implements
		TableModelListener {

	public static interface ParamsChangeListener extends EventListener {
		public void notifyParamChanged(TableModelWrapper source, boolean will,
				Object param, Object oldVal, Object newVal);
	}

	public static final int ABSENT_ROW_INDEX = -100;

	protected TableModel model = null;

	/**
	 * Hides AbstractTableModel's field of the same name, so parameter listeners stay apart from
	 * the table-model listeners that fireTableChanged uses.
	 */
	protected final EventListenerList listenerList = new EventListenerList();

	protected TableModelWrapper() {
	}

	public void addChangeListener(ParamsChangeListener l) {
		listenerList.add(ParamsChangeListener.class, l);
	}

	public void removeChangeListener(ParamsChangeListener l) {
		listenerList.remove(ParamsChangeListener.class, l);
	}

	/**
	 * The listener array holds class and listener pairs, hence the step of two.
	 */
	protected void fireParamChange(boolean will, Object param, Object oldVal,
			Object newVal) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ParamsChangeListener.class) {
				ParamsChangeListener l = (ParamsChangeListener) listeners[i + 1];
				l.notifyParamChanged(this, will, param, oldVal, newVal);
			}
		}

	}

	public TableModel getModel() {
		return model;
	}

	/**
	 * The old model's listener is removed first so this wrapper never hears two models; the new
	 * model must not be null.
	 */
	public void setModel(TableModel model) {
		if (this.model != null) {
			this.model.removeTableModelListener(this);
		}
		this.model = model;
		model.addTableModelListener(this);
	}

	public Object getValueAt(int aRow, int aColumn) {
		return this.model.getValueAt(aRow, aColumn);
	}

	public void setValueAt(Object aValue, int aRow, int aColumn) {
		this.model.setValueAt(aValue, aRow, aColumn);
	}

	/**
	 * Row and column counts report 0 while no model is set; the other delegating methods need a
	 * model.
	 */
	public int getRowCount() {
		return model != null ? this.model.getRowCount() : 0;
	}

	public int getColumnCount() {
		return model == null ? 0 : this.model.getColumnCount();
	}

	public String getColumnName(int aColumn) {
		return this.model.getColumnName(aColumn);
	}

	public Class getColumnClass(int aColumn) {
		return this.model.getColumnClass(aColumn);
	}

	public boolean isCellEditable(int row, int column) {
		return this.model.isCellEditable(row, column);
	}

	public void tableChanged(TableModelEvent e) {
		if (e.getFirstRow() != TableModelEvent.HEADER_ROW) {
			tableDataChanged(e);
		} else {
			fireTableChanged(e);
		}
	}

	/**
	 * Identity mapping from this wrapper's row to the wrapped model's row;
	 * getOriginalModelRowIndex applies it at each level.
	 */
	public int getWrappedModelRowIndex(int index) {
		return index;
	}

	public int getModelRowIndex4WrappedIndex(int index) {
		if (model instanceof TableModelWrapper) {
			TableModelWrapper m = (TableModelWrapper) model;
			return m.getModelRowIndex4WrappedIndex(index);
		} else {
			return index;
		}
	}

	protected abstract void tableDataChanged(TableModelEvent e);

	/**
	 * Starts at this wrapper and maps the index level by level until the next model is not a
	 * wrapper; with two wrappers it applies the outer mapping, then the inner one.
	 */
	public int getOriginalModelRowIndex(int index) {
		TableModel tm = this;

		do {
			TableModelWrapper tmw = (TableModelWrapper) tm;
			index = tmw.getWrappedModelRowIndex(index);
			tm = tmw.getModel();
		} while (tm instanceof TableModelWrapper);

		return index;
	}

	public void tanslateRows(int[] rows) {
		for (int i = 0; i < rows.length; i++) {
			rows[i] = getOriginalModelRowIndex(rows[i]);
		}
	}

	/**
	 * Gives class names from outermost to base, e.g. "a.Outer -> a.Base".
	 */
	public static String getTableModelsSequence(TableModel tm) {
		if (tm instanceof TableModelWrapper) {
			TableModelWrapper tmw = (TableModelWrapper) tm;
			return tm.getClass().getName() + " -> "
					+ getTableModelsSequence(tmw.getModel());
		} else {
			return tm.getClass().getName();
		}
	}

	public TableModel getBaseTableModel() {
		TableModel t = getModel();
		while (t instanceof TableModelWrapper) {
			t = ((TableModelWrapper) t).getModel();
		}
		return t;
	}
}
