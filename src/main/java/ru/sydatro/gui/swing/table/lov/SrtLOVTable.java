/*
 * A sort-only variant. It hands TableWithWrappedModel a sorter built directly on the raw model,
 * makes that sorter the JTable's model and installs a header renderer that marks sort columns. It
 * then attaches a selection keeper when the model allows it.
 */
package ru.sydatro.gui.swing.table.lov;

import ru.sydatro.gui.swing.table.ExtendedTableModel;
import ru.sydatro.gui.swing.table.TableWithWrappedModel;
import ru.sydatro.gui.swing.table.srt.SimpleSorTableColumnHeaderRenderer;
import ru.sydatro.gui.swing.table.srt.SimpleSorTableModelAdapter;

/** Таблица LOV с сортировкой, но без фильтрации. */
public class SrtLOVTable extends TableWithWrappedModel {

    public SrtLOVTable(final ExtendedTableModel lovData, final int selectionMode) {
        this(lovData, selectionMode, null);
    }

    public SrtLOVTable(final ExtendedTableModel lovData, final int selectionMode, final LOVTable.JTableFactory jTableFactory) {
        super(lovData, selectionMode, new SimpleSorTableModelAdapter(lovData), jTableFactory);
        // The cast holds because modelWrapper is the sorter passed to the superclass constructor
        // on the line above.
        final SimpleSorTableModelAdapter tabSorter = (SimpleSorTableModelAdapter) modelWrapper;
        table.setModel(tabSorter);
        // добавим автоматическую подкраску заголовков колонок сортировки
        table.getTableHeader().setDefaultRenderer(new SimpleSorTableColumnHeaderRenderer());
        if (canAttachIdentLOVTableSelectionKeeper())
            attachIdentLOVTableSelectionKeeper();
    }

    public SimpleSorTableModelAdapter getSimpleSorTableModelAdapter() {
        // Reads the JTable's current model, so this cast throws ClassCastException if another
        // model type is set on the table later.
        return (SimpleSorTableModelAdapter) table.getModel();
    }

}
