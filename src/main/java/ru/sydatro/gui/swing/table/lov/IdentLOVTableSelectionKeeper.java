/*
 * Keeps a table's selection across data changes by remembering the selected identifiable objects
 * instead of row indices. It listens to operations on the identifiables list, to parameter changes
 * of every wrapper in the model chain, and to UPDATE events of the innermost model. Before a
 * change it snapshots the selected objects; after the change it schedules reselection, on the
 * event thread, of the rows where those objects now appear. User selection changes are passed on
 * through fireSelectionChanged, except while a snapshot is pending or a restore is running. done()
 * removes every listener that the constructor added.
 */
package ru.sydatro.gui.swing.table.lov;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import ru.sydatro.gui.swing.lov.LOVComponent;
import ru.sydatro.gui.swing.lov.LOVSelectionListener;
import ru.sydatro.gui.swing.table.IdentifiablesTableModel;
import ru.sydatro.gui.swing.table.TableModelWrapper;
import ru.sydatro.util.colls.CollsUtils;
import ru.sydatro.util.colls.idents.AbstractIdentifiablesVC;
import ru.sydatro.util.colls.idents.Identifiable;
import ru.sydatro.util.colls.idents.IdentifiablesList;

/**
 *Слушает модели таблицы и изменения идентифицируемых объектов в IdentifiablesList-е.
 *Запоминает выбранные в таблице объекты перед изменениями
 *и восстанавливает их выбор после.
 */
public class IdentLOVTableSelectionKeeper
		extends AbstractIdentifiablesVC
		implements IdentifiablesList.ChangeListener,
		TableModelWrapper.ParamsChangeListener,
		LOVSelectionListener,
		TableModelListener
{
	private final LOVTable lovTable;
	private final IdentifiablesTableModel tm;
	private final IdentifiablesList identifiablesList;
	/**
	 * Non-null from the first "will" notice until the deferred restore runs; saveSelection keeps
	 * the first snapshot across nested changes.
	 */
	private Set savedSelection;
	/**
	 * Read and set under the identifiablesList lock; it keeps at most one restore queued at a
	 * time.
	 */
	private boolean selRestorerRunning;

	public IdentLOVTableSelectionKeeper(LOVTable lovTable) {
		this.lovTable = lovTable;
		tm = (IdentifiablesTableModel)lovTable.getLOVTableModel();
		tm.getIdentifiablesList().addChangeListener(this);
		this.identifiablesList = tm.getIdentifiablesList();
		registerInTabModelWrappers(true);
		selRestorerRunning = false;
		lovTable.addLOVSelectionListener(this);
	}
	public void notifyLOVSelectionChanged(LOVComponent lcomp) {
		synchronized (identifiablesList) {
			// Drops events caused by the keeper's own reselection or by rows moving mid-change.
			if (selRestorerRunning || savedSelection != null) {
				return;
			}
		}
		final Set currSelection = getSelectedIdentifiables();
		fireSelectionChanged(currSelection);
	}
	public void done() {
		lovTable.removeLOVSelectionListener(this);
		tm.getIdentifiablesList().removeChangeListener(this);
		registerInTabModelWrappers(false);
		super.done();
	}
	//регистрируется во всех обертках моделей и в самой нижней модели
	private final void registerInTabModelWrappers(boolean register) {
		TableModel tm;
		// Walks from the JTable's model down through the wrappers; each wrapper gets the parameter
		// listener and the innermost model gets the table model listener.
		for (tm = lovTable.getJTable().getModel();
				tm instanceof TableModelWrapper;) {
			TableModelWrapper tmw = (TableModelWrapper)tm;
			if (register) {
				tmw.addChangeListener(this);
			} else {
				tmw.removeChangeListener(this);
			}
			tm = tmw.getModel();
		}
		if (register) {
			tm.addTableModelListener(this);
		} else {
			tm.removeTableModelListener(this);
		}
	}
	public final void notifyParamChanged(TableModelWrapper tmw,
			boolean will, Object param, Object oldVal, Object newVal) {
		if (will) {
			saveSelection();
		} else {
			tryRestoreSelection();
		}
	}
	public final void notifyOperation(IdentifiablesList source,
			boolean will, boolean isAdding, Set idents) {
		if (will) {
			saveSelection();
		} else {
			tryRestoreSelection();
		}
	}
	public void tableChanged(TableModelEvent evt) {
		if (evt.getType() == TableModelEvent.UPDATE) {
			// An UPDATE has no "before" notice, so the selection is saved and restored at once;
			// the restore itself still runs later.
			saveSelection();
			tryRestoreSelection();
		}
	}
	private void saveSelection() {
		if (savedSelection == null) {
			// An empty selection gives an empty set, not null, so a restore is still scheduled and
			// will clear the selection.
			savedSelection = getSelectedIdentifiables();
		}
	}
	private void tryRestoreSelection() {
		if (savedSelection != null) {
			selectIdentifiablesDef(savedSelection);
		}
	}
	public Set getSelectedIdentifiables() {
		synchronized (identifiablesList) {
			int[] selRows = lovTable.getSelectedRows();
			if (selRows.length == 0) {
				return Collections.EMPTY_SET;
			}
			final Set selIdentifiables = new HashSet(selRows.length);
			for (int i = 0; i < selRows.length; i++) {
				Identifiable co = identifiablesList.
						getIdentifiableAtRow(selRows[i]);
				if (co != null) {
					selIdentifiables.add(co);
				}
			}
			return selIdentifiables;
		}
	}
	private int getVisibleRowIndex4IdentRowIndex(int identRowIndex) {
		synchronized (identifiablesList) {
			TableModel topTM = lovTable.getJTable().getModel();
			if (topTM instanceof TableModelWrapper) {
				TableModelWrapper tmw = (TableModelWrapper)topTM;
				// Maps a list row to its visible row through the top wrapper only; a hidden row
				// maps to ABSENT_ROW_INDEX.
				return tmw.getModelRowIndex4WrappedIndex(identRowIndex);
			} else {
				return identRowIndex;
			}
		}
	}

	public Set selectIdentifiables(Set identifiables) {
		synchronized (identifiablesList) {
			Map identifiablesRows = identifiablesList.getRows4Identifiables(identifiables);
			//выясняем видимые строки, всё видимое выбираем.
			JTable tab = lovTable.getJTable();
			ListSelectionModel selModel = tab.getSelectionModel();
			selModel.clearSelection();
			int[] rowsInx = new int[identifiablesRows.size()];
			int i = 0;
			//незаполненные элементы уходят в конец после сортировки
			Arrays.fill(rowsInx, Integer.MAX_VALUE);
			for (Iterator it = identifiablesRows.values().iterator(); it.hasNext();) {
				Integer rowIndex = (Integer)it.next();
				int tabRowIndex = getVisibleRowIndex4IdentRowIndex(rowIndex.intValue());
				//-100 - строка невидима
				if (tabRowIndex != TableModelWrapper.ABSENT_ROW_INDEX) {
					rowsInx[i++] = tabRowIndex;
				}
			}
			Arrays.sort(rowsInx);
			int lowI = -1;
			int hiI = -1;
			//выбираем непрерывными интервалами
			for (i = 0; i < rowsInx.length; i++) {
				if (rowsInx[i] == Integer.MAX_VALUE) {
					break;
				}
				int ri = rowsInx[i];
				if (lowI == -1) {
					hiI = lowI = ri;
				} else {
					if (ri - 1 == hiI) {
						hiI++;
					} else {
						selModel.addSelectionInterval(lowI, hiI);
						hiI = lowI = ri;
					}
				}
			}
			if (lowI != -1) {
				selModel.addSelectionInterval(lowI, hiI);
			}
			// Returns what actually got selected, which can lack objects that are now hidden or
			// gone.
			return getSelectedIdentifiables();
		}
	}
	public void selectIdentifiablesDef(final Set identifiables) {
		synchronized (identifiablesList) {
			if (!selRestorerRunning) {
				selRestorerRunning = true;
				// Deferred so that reselection happens after the table has processed the current
				// change.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						final Set newSelectedIdentifiables = selectIdentifiables(identifiables);
						// Clears the snapshot so the next change takes a fresh one.
						savedSelection = null;
						selRestorerRunning = false;
						// Listeners hear about the new selection when it differs from the one
						// requested, for example when some of the objects became hidden.
						if (!newSelectedIdentifiables.equals(identifiables)) {
							fireSelectionChanged(newSelectedIdentifiables);
						} else {
							if (!CollsUtils.isFirstContainsSecond(identifiables,
									newSelectedIdentifiables)) {
								fireSelectionChanged(newSelectedIdentifiables);
							}
						}
					}
				}
				);
			}
		}
	}
	private void println(String m) {
	}
}
