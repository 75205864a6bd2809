/*
 * Extends LOVTable by stacking a filter adapter over the raw model and a sort adapter over the
 * filter. The sorter becomes the JTable's model, and column headers get a renderer that marks sort
 * columns. The FilterComponent supplies both the row filter and the panel shown above the table.
 * Selected row indexes are translated through the sorter before being returned. A selection keeper
 * is attached automatically when the model allows it.
 */
package ru.sydatro.gui.swing.table.lov;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ru.sydatro.gui.swing.table.ExtendedTableModel;
import ru.sydatro.gui.swing.table.flt.FilteredTableModelAdapter;
import ru.sydatro.gui.swing.table.srt.SimpleSorTableColumnHeaderRenderer;
import ru.sydatro.gui.swing.table.srt.SimpleSorTableModelAdapter;

/** Таблица LOV с сортировкой и фильтрацией. Компонент фильтрации - опционально/заменяемо с помощью передачи
    свойственной реализации объекта {@link FilterComponent} в конструкторе.
 */
public class SrtFltLOVTable extends LOVTable {

    protected final SimpleSorTableModelAdapter tabSorter;
    protected final FilteredTableModelAdapter tabFilter;

    protected final FilterComponent filterComponent;

    public SrtFltLOVTable(final ExtendedTableModel lovData, final int selectionMode) {
        this(lovData, selectionMode, (JTableFactory) null);
    }

    public SrtFltLOVTable(final ExtendedTableModel lovData, final int selectionMode, final JTableFactory jTableFactory) {
        this(lovData, selectionMode, jTableFactory, new DefaultFilterComponent());
    }

    public SrtFltLOVTable(final ExtendedTableModel lovData, final int selectionMode, final FilterComponent fc) {
        this(lovData, selectionMode, (JTableFactory) null, fc);
    }

    /**
     * fc must not be null: its filter is read here and its panel is read in getVisualComponent.
     */
    public SrtFltLOVTable(final ExtendedTableModel lovData, final int selectionMode, final JTableFactory jTableFactory, final FilterComponent fc) {
        super(lovData, selectionMode, jTableFactory);

        filterComponent = fc;
        tabFilter = new FilteredTableModelAdapter(lovData, fc.getTableModelFilter());
        tabSorter = new SimpleSorTableModelAdapter(tabFilter);
        // Replaces the model set by LOVTable; automatic column creation is already off, so the
        // columns built there stay in place.
        table.setModel(tabSorter);
        // добавим автоматическую подкраску заголовков колонок сортировки
        table.getTableHeader().setDefaultRenderer(new SimpleSorTableColumnHeaderRenderer());
        // LOVTable itself never attaches a keeper; here one is attached only when the model allows
        // it, so an unsuitable model leaves no keeper instead of throwing UnexpectedException.
        if (canAttachIdentLOVTableSelectionKeeper())
            attachIdentLOVTableSelectionKeeper();
    }

    public JComponent getVisualComponent() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(filterComponent.getFilterComponent(), BorderLayout.NORTH);
		p.add(super.getVisualComponent(), BorderLayout.CENTER);
		return p;
    }

    public int getOriginalRowIndex(final int rowIndex) {
        // Translates a row index of the sorter, which is the table's model, through the sorter's
        // getOriginalModelRowIndex.
        return tabSorter.getOriginalModelRowIndex(rowIndex);
    }

    /** Т.к. таблица отсортирована и отфильтрована, нужно получить координаты "оригинальных" записей.
        @return массив координат записей исходной массива, как int[]
     */
    public int[] getSelectedRows() {
        // The array from LOVTable is rewritten in place, each index mapped separately, so element
        // order is unchanged.
        final int[] ret = super.getSelectedRows();
        for (int i=0; i<ret.length; i++) {
            final int origRow = getOriginalRowIndex(ret[i]);
            ret[i] = origRow;
        }
        return ret;
    }

    public FilterComponent getFilterComponent() {
        return filterComponent;
    }

}
