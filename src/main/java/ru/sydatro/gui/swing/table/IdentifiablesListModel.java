/*
 * Swing list model that mirrors an IdentifiablesList and refreshes when the list or any of its
 * elements changes. It listens to the list for add and remove operations and to each element for
 * property changes, keeping element registrations in step with membership. done() must be called
 * to detach both kinds of listener.
 */
package ru.sydatro.gui.swing.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;

import ru.sydatro.gui.swing.event.SwingEventListener;
import ru.sydatro.util.colls.idents.Identifiable;
import ru.sydatro.util.colls.idents.IdentifiablesList;

public class IdentifiablesListModel extends AbstractListModel implements IdentifiablesList.ChangeListener, PropertyChangeListener, SwingEventListener {

	protected final IdentifiablesList identifiablesList;

	public IdentifiablesListModel(IdentifiablesList identifiablesList) {
		this.identifiablesList = identifiablesList;
		// Both registrations happen under the list's lock, so no element can be added between
		// subscribing to the list and subscribing to its current elements.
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
		// Only the after-the-fact notification (will false) is handled, so the list already holds
		// its new contents; the whole range is reported changed rather than just the affected
		// rows.
		if (!will) {
			if (isAdding) {
				regListen(true, idents);
			} else {
				regListen(false, idents);
			}
			fireContentsChanged(this, 0, identifiablesList.getRowCount());
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof Identifiable) {
			Identifiable ident = (Identifiable) evt.getSource();
			Set s = new HashSet(1);
			s.add(ident);
			synchronized (identifiablesList) {
				Map m = identifiablesList.getRows4Identifiables(s);
				// A changed element must map to exactly one row; otherwise it is no longer in the
				// list, so this model stops listening to it and prints a warning.
				if (m.size() == 1) {
					Integer rowIndex = (Integer) (m.values().iterator()
							.next());
					fireContentsChanged(this, rowIndex.intValue(), rowIndex
							.intValue());
				} else {
					regListen(false, ident);
					System.out.println("WARNING!!!: indent=" + ident
							+ " not in this tableModel=" + this);
				}
			}
		}
	}

	public IdentifiablesList getIdentifiablesList() {
		return identifiablesList;
	}

	public int getSize() {
		return getIdentifiablesList().getRowCount();
	}

	public Object getElementAt(int rowIndex) {
		return getIdentifiablesList().getIdentifiableAtRow(rowIndex);
	}
}
