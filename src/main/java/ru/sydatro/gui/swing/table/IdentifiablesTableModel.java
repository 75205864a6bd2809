/*
 * Table counterpart of the list model: the row count comes from the IdentifiablesList, while the
 * column count is left to subclasses. It subscribes to list operations and to every element's
 * property changes, re-registering element listeners as elements are added or removed. done()
 * detaches everything.
 */
package ru.sydatro.gui.swing.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.sydatro.gui.swing.event.SwingEventListener;
import ru.sydatro.util.colls.idents.Identifiable;
import ru.sydatro.util.colls.idents.IdentifiablesList;

public abstract class IdentifiablesTableModel extends
		AbstractExtendedTableModel implements IdentifiablesList.ChangeListener,
		PropertyChangeListener, SwingEventListener {

	protected final IdentifiablesList identifiablesList;

	public IdentifiablesTableModel(IdentifiablesList identifiablesList) {
		this.identifiablesList = identifiablesList;
		synchronized (identifiablesList) {
			identifiablesList.addChangeListener(this);
			regListen(true, identifiablesList.getAllAsSet());
		}
	}

	public void done() {
		identifiablesList.removeChangeListener(this);
		regListen(false, identifiablesList.getAllAsSet());
	}

	protected final void regListen(boolean doReg, Identifiable ident) {
		if (doReg) {
			ident.addPropertyChangeListener(this);
		} else {
			ident.removePropertyChangeListener(this);
		}
	}

	protected final void regListen(boolean doReg, Set identifiables) {
		Iterator it = identifiables.iterator();
		while (it.hasNext()) {
			regListen(doReg, (Identifiable) it.next());
		}
	}

	@Override
	public void notifyOperation(IdentifiablesList source, boolean will,
			boolean isAdding, Set idents) {
		// Acts only after the operation (will false); rows may have shifted, so a full data change
		// is fired instead of row insert or delete events.
		if (!will) {
			if (isAdding) {
				regListen(true, idents);
			} else {
				regListen(false, idents);
			}
			fireTableDataChanged();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof Identifiable) {
			Identifiable ident = (Identifiable) evt.getSource();
			Set s = new HashSet(1);
			s.add(ident);
			synchronized (identifiablesList) {
				Map m = identifiablesList.getRows4Identifiables(s);
				// An element found on exactly one row triggers an update of that row only;
				// anything else means it left the list, so its listener is removed without a
				// warning.
				if (m.size() == 1) {
					Integer rowIndex = (Integer) (m.values().iterator()
							.next());
					fireTableRowsUpdated(rowIndex.intValue(), rowIndex
							.intValue());
				} else {
					regListen(false, ident);
				}
			}
		}
	}

	public IdentifiablesList getIdentifiablesList() {
		return identifiablesList;
	}

	@Override
	public int getRowCount() {
		return getIdentifiablesList().getRowCount();
	}
}
