/*
 * A list-of-values component built on a JTable over an ExtendedTableModel. The constructor builds
 * the JTable through a factory and adds one column per model column by hand. It turns off
 * automatic column creation and forwards every selection change as an LOV selection event. The
 * table gets a single relay interceptor that passes before and after model-change calls to
 * whatever interceptors are registered here at that moment. Subclasses may attach one
 * IdentLOVTableSelectionKeeper when the model is an IdentifiablesTableModel, and done() releases
 * it. Selection is reported as row indexes taken from the selection listener.
 */
package ru.sydatro.gui.swing.table.lov;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import ru.sydatro.UnexpectedException;
import ru.sydatro.gui.swing.event.RowSelectionListener;
import ru.sydatro.gui.swing.event.SimpleListSelectionListener;
import ru.sydatro.gui.swing.event.SimpleRowSelectionListener;
import ru.sydatro.gui.swing.lov.AbstractLOVComponent;
import ru.sydatro.gui.swing.table.ExtendedTableModel;
import ru.sydatro.gui.swing.table.IdentifiablesTableModel;
import ru.sydatro.util.colls.idents.IdentifiablesVC;

public class LOVTable extends AbstractLOVComponent {

    /**
     * Before and after hooks that a JTable built by a JTableFactory can call around handling a
     * model change event.
     */
    public interface JTableChangeInterceptor {
        public void beforeJTableChange(JTable tab, TableModelEvent evt);
        public void afterJTableChange(JTable tab, TableModelEvent evt);
    }

    /**
     * Lets a caller supply its own JTable subclass; it receives the model and the relay
     * interceptor, so the table can report model changes back to this component.
     */
    public static interface JTableFactory {
        public JTable createJTable(final ExtendedTableModel lovData, final JTableChangeInterceptor chInt);
    }

    protected static final JTableFactory DEFAULT_JTABLE_FACTORY = new JTableFactory() {
        public JTable createJTable(final ExtendedTableModel lovData, final JTableChangeInterceptor chInt) {
            return new DefaultLOVJTable(lovData, chInt);
        }
    };

    protected final JTable table;

    protected final SimpleListSelectionListener selectionListener;

    protected final ExtendedTableModel lovTableModel;

    protected IdentLOVTableSelectionKeeper selKeeper;

    /**
     * Raw Set of JTableChangeInterceptor; because it is a HashSet, registering the same
     * interceptor twice keeps a single entry and a single callback.
     */
    private Set jTableChangeInterceptors;

    public LOVTable(final ExtendedTableModel lovData, final int selectionMode) {
        this(lovData, selectionMode, null);
    }

    public LOVTable(final ExtendedTableModel lovData, final int selectionMode, final JTableFactory jTableFactory) {
        super();
        lovTableModel = lovData;

        jTableChangeInterceptors = new HashSet(2);

        // The table gets only this one object, so interceptors can be added or removed after
        // construction and still be reached.
        final JTableChangeInterceptor myChInt = new JTableChangeInterceptor() {
            public void beforeJTableChange(JTable tab, TableModelEvent evt) {
                fireJTableChanging(true, tab, evt);
            }
            public void afterJTableChange(JTable tab, TableModelEvent evt) {
                fireJTableChanging(false, tab, evt);
            }
        };

        // A null factory falls back to DEFAULT_JTABLE_FACTORY, which builds a DefaultLOVJTable.
        table = (jTableFactory != null) ? jTableFactory.createJTable(lovData, myChInt) : DEFAULT_JTABLE_FACTORY.createJTable(lovData, myChInt);
        // добавление колонок
        final int colsCount = lovData.getColumnCount();
        // Each TableColumn is bound to model column i and titled with that column's model name.
        for (int i=0;i<colsCount;i++) {
            TableColumn column = new TableColumn(i);
            column.setHeaderValue(lovData.getColumnName(i));
            table.addColumn(column);
        }

        // уберем горизонтальные разделительные полосы...
        table.setShowHorizontalLines(false);
        // и отключим автоматическое создание колонок на основе модели
        table.setAutoCreateColumnsFromModel(false);

        table.setSelectionMode(selectionMode);
		// The model is set after automatic column creation is disabled, so the columns built above
		// are kept rather than regenerated from the model.
		table.setModel(lovData);

        // The new selection set is ignored; listeners are only told that something changed and
        // read the selection back through getSelectedRows or getCurrentSelection.
        selectionListener = new SimpleRowSelectionListener(new RowSelectionListener() {
            public void processSelectionChanged(final Set newSelection) {
                fireLOVSelectionChanged();
            }
        });
		table.getSelectionModel().addListSelectionListener(selectionListener);

        // Escape clears the selection, which reaches LOV listeners through selectionListener like
        // any other change.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "clear selection");
        table.getActionMap().put("clear selection", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                table.clearSelection();
            }
        });

        // отладочная печать ширины колонок по Ctrl+Shift+F12
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK), "print columns width");
        // Prints each width twice: once as readable text, then as Java switch cases such as "case
        // 0: return 75;".
        table.getActionMap().put("print columns width", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                System.out.println("table column widths is:");
                final TableColumnModel tcm = table.getColumnModel();
                for (int i=0; i<tcm.getColumnCount(); i++) {
                    final TableColumn tc = tcm.getColumn(i);
                    System.out.println("column #"+i+' '+tc.getHeaderValue()+":"+tc.getWidth());
	            }
                // печать в виде текста на Java
                for (int i=0; i<tcm.getColumnCount(); i++) {
                    final TableColumn tc = tcm.getColumn(i);
                    System.out.println("case "+i+": return "+tc.getWidth()+';');
                }
            }
        });

    }

    /**
     * The keeper field is set to null after release, so a second call does nothing.
     */
    public void done() {
        if (selKeeper!=null) {
          selKeeper.done();
          selKeeper = null;
        }
    }

    /** Проверка, можно ли присоединить хранителя выделений - модель должна быть {@link IdentifiablesTableModel}. */
    protected boolean canAttachIdentLOVTableSelectionKeeper() {
        return (lovTableModel instanceof IdentifiablesTableModel);
     }

    /**
     * Any earlier keeper is released first, so at most one is attached. This method is
     * synchronized together with getIdentifiablesVC because that getter may run on another thread.
     * A model that is not an IdentifiablesTableModel raises UnexpectedException.
     */
    protected synchronized IdentLOVTableSelectionKeeper attachIdentLOVTableSelectionKeeper() {
        // сначала уберем предыдущего слушателя (он будет или только один, или отсутствовать)
        if (selKeeper!=null) {
          selKeeper.done();
          selKeeper = null;
        }
        if (canAttachIdentLOVTableSelectionKeeper()) {
          selKeeper = new IdentLOVTableSelectionKeeper(this);
          return selKeeper;
        } else
          throw new UnexpectedException(this, "недопустимая попытка присоединения хранителя выделений для модели "+lovTableModel+", не являющейся инстансом класса "+IdentifiablesTableModel.class.getName());
    }

    /** Замечание: метод может быть вызван из другого потока. */
    public synchronized IdentifiablesVC getIdentifiablesVC() {
        return selKeeper;
    }

    /**
     * Iterates the live HashSet, so adding or removing an interceptor from inside a callback makes
     * the iterator throw ConcurrentModificationException.
     */
    private void fireJTableChanging(final boolean isBefore, final JTable tab, final TableModelEvent evt) {
        final Iterator it = jTableChangeInterceptors.iterator();
        while (it.hasNext()) {
            final JTableChangeInterceptor chInt = (JTableChangeInterceptor) it.next();
            if (isBefore)
                chInt.beforeJTableChange(tab, evt);
            else
                chInt.afterJTableChange(tab, evt);
        }
    }

    public void addJTableChangeInterceptor(final JTableChangeInterceptor interceptor) {
        jTableChangeInterceptors.add(interceptor);
    }

    public void removeJTableChangeInterceptor(final JTableChangeInterceptor interceptor) {
        jTableChangeInterceptors.remove(interceptor);
    }

    protected ExtendedTableModel getLOVTableModel() {
    	return lovTableModel;
    }

    public JTable getJTable() {
        return table;
    }

    public JComponent getVisualComponent() {
		JPanel p = new JPanel(new BorderLayout());
		JScrollPane tablePane = new JScrollPane(table);
		tablePane.setViewportBorder(BorderFactory.createRaisedBevelBorder());
		p.add(tablePane, BorderLayout.CENTER);
		return p;
	}

    /** @return индексы выбранных записей, как int[] */
    public int[] getSelectedRows() {
        // Array order follows the selection set's iteration order, and each element must be an
        // Integer row index.
        final Set sel = selectionListener.getSelection();
        int[] ret = new int[sel.size()];
        int cr = 0;
        final Iterator it = sel.iterator();
        while (it.hasNext()) {
            ret[cr++] = ((Integer) it.next()).intValue();
        }
        return ret;
    }

    /** @return индексы выбранных записей, как int[] */
    public Object getCurrentSelection() {
        // Overriding getSelectedRows in a subclass also changes what this method returns.
        return getSelectedRows();
    }

    public boolean isSelectionExists() {
		return !selectionListener.getSelection().isEmpty();
	}

	// 2 - отмена, 1 - применение (только при наличии выделения)
	public boolean canBeClosed(int reason) {
		// Any other reason code yields false; for example, reason 1 with an empty selection
		// returns false, while reason 2 always returns true.
		return (reason == 2) || ((reason == 1) && isSelectionExists());
	}

	public void notifyVisible(boolean vis) {
	}

    public void refresh() {
        table.clearSelection();
        // Fired explicitly because clearSelection raises no selection event when nothing was
        // selected, and listeners are still notified in that case.
        fireLOVSelectionChanged();
    }

}
