/*
 * Covers the table-model wrappers: FilteredTableModelAdapter with each filter kind and with rows
 * changed in the wrapped model; SimpleSorTableModelAdapter driven by header clicks and explicit
 * sort keys; SrtFltLOVTable keeping one selected object through sorting and filtering; and
 * CalendarLOV with a date or null. The helpers model and rows build a one-column DefaultTableModel
 * and print a model's first column comma-joined, which most assertions compare against.
 */
package ru.sydatro.gui.swing.table;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.junit.Test;

import ru.sydatro.gui.swing.calendar.lov.CalendarLOV;
import ru.sydatro.gui.swing.table.flt.CompositeTableModelFilter;
import ru.sydatro.gui.swing.table.flt.FilteredTableModelAdapter;
import ru.sydatro.gui.swing.table.flt.RegExFilter;
import ru.sydatro.gui.swing.table.flt.SQLLikeFilter;
import ru.sydatro.gui.swing.table.flt.SimpleStringFilter;
import ru.sydatro.gui.swing.table.flt.TableModelFilter;
import ru.sydatro.gui.swing.table.flt.TableModelFilterList;
import ru.sydatro.gui.swing.table.lov.DefaultFilterComponent;
import ru.sydatro.gui.swing.table.lov.SrtFltLOVTable;
import ru.sydatro.gui.swing.table.srt.ColumnSM;
import ru.sydatro.gui.swing.table.srt.SimpleSorTableModelAdapter;
import ru.sydatro.util.colls.idents.AbstractIntegerIdentifiable;
import ru.sydatro.util.colls.idents.DefaultIdentifiablesList;

public class TableComponentsTest {

    static DefaultTableModel model(String... names) {
        DefaultTableModel m = new DefaultTableModel(new Object[] { "name" }, 0);
        for (String n : names)
            m.addRow(new Object[] { n });
        return m;
    }

    /**
     * Reads rows through the given model, so for an adapter it shows only the rows that adapter
     * exposes, in its order.
     */
    static String rows(TableModel m) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.getRowCount(); i++)
            sb.append(i == 0 ? "" : ",").append(m.getValueAt(i, 0));
        return sb.toString();
    }

    @Test
    public void filterKindsAndChangesInTheWrappedModel() {
        DefaultTableModel m = model("apple", "Banana", "cherry", "avocado");
        SimpleStringFilter simple = new SimpleStringFilter();
        FilteredTableModelAdapter f = new FilteredTableModelAdapter(m, simple);
        simple.setSubStr("an");
        // Of apple, Banana, cherry and avocado, only Banana contains "an".
        assertEquals("Banana", rows(f));

        SQLLikeFilter like = new SQLLikeFilter();
        f.setFilter(like);
        like.setSubStr("a%o");
        // "a%o" needs a leading a and a trailing o, which only avocado has.
        assertEquals("avocado", rows(f));

        RegExFilter re = new RegExFilter();
        f.setFilter(re);
        re.setSubStr("^[ab]");
        assertEquals("apple,Banana,cherry,avocado", rows(f)); // only stored until doFiltering
        re.doFiltering();
        // The pattern is case-sensitive here: Banana starts with a capital B and is dropped.
        assertEquals("apple,avocado", rows(f));

        CompositeTableModelFilter comp = new CompositeTableModelFilter(new TableModelFilter[] { new SimpleStringFilter("e"), new SimpleStringFilter("y") });
        f.setFilter(comp);
        // The composite applies only its current filter, index 0 at first ("e": apple, cherry);
        // switching to index 1 ("y") leaves cherry.
        assertEquals("apple,cherry", rows(f));
        comp.setCurrFilterIndex(1);
        assertEquals("cherry", rows(f));
        f.setFilter(new TableModelFilterList(Arrays.asList(new Object[] { new SimpleStringFilter("a"), new SimpleStringFilter("p") })));
        // The list requires every filter to accept: Banana and avocado have "a" but no "p",
        // leaving apple.
        assertEquals("apple", rows(f));

        f.setFilter(simple);
        simple.setSubStr("a");   // apple, Banana, avocado; cherry hidden
        m.removeRow(2);          // a hidden row, not the last
        assertEquals("apple,Banana,avocado", rows(f));
        m.insertRow(1, new Object[] { "grape" });  // accepted, at a visible row's index
        m.insertRow(0, new Object[] { "kiwi" });   // rejected, before visible rows
        assertEquals("apple,grape,Banana,avocado", rows(f));
        // The model is now kiwi, apple, grape, Banana, avocado; removing index 0 (kiwi), then
        // index 1 (grape), leaves the three rows seen before.
        m.removeRow(0);
        m.removeRow(1);
        assertEquals("apple,Banana,avocado", rows(f));
    }

    /**
     * The click is handed straight to each header listener rather than posted, so it works with a
     * table that is never shown. x = 10 lies in the first column at default widths.
     */
    public static void clickHeader(JTable t, int x) {
        JTableHeader h = t.getTableHeader();
        MouseEvent e = new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false);
        for (MouseListener l : h.getMouseListeners())
            l.mouseClicked(e);
    }

    @Test
    public void headerClicksCycleAndSecondaryKey() {
        DefaultTableModel m = new DefaultTableModel(new Object[][] { { "b", 2 }, { "a", 9 }, { "b", 1 }, { "a", 3 } }, new Object[] { "k", "v" });
        SimpleSorTableModelAdapter s = new SimpleSorTableModelAdapter(m);
        JTable t = new JTable();
        t.setModel(s);
        clickHeader(t, 10);
        assertEquals("a,a,b,b", rows(s));
        clickHeader(t, 10);
        assertEquals("b,b,a,a", rows(s));
        clickHeader(t, 10);
        // Three clicks on one column cycle ascending, descending and back to the wrapped model's
        // order b, a, b, a.
        assertEquals("b,a,b,a", rows(s));

        s.getColumnSM(1).setSortDir(ColumnSM.ASC_SORT);
        s.setColumnSortPos(1, 0);
        s.getColumnSM(0).setSortDir(ColumnSM.ASC_SORT);
        // Column 1 is given sort position 0 first; giving column 0 position 0 then makes it the
        // main key and column 1 the second, so ties on "a" and "b" are ordered by value.
        s.setColumnSortPos(0, 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.getRowCount(); i++)
            sb.append(s.getValueAt(i, 0)).append(s.getValueAt(i, 1));
        assertEquals("a3a9b1b2", sb.toString());

        // a row inserted in the wrapped model takes its place and the columns stay
        t.getColumnModel().getColumn(0).setPreferredWidth(77);
        m.insertRow(0, new Object[] { "a", 5 });
        sb.setLength(0);
        for (int i = 0; i < s.getRowCount(); i++)
            sb.append(s.getValueAt(i, 0)).append(s.getValueAt(i, 1));
        assertEquals("a3a5a9b1b2", sb.toString());
        // The kept width shows that an inserted row does not rebuild the table's columns.
        assertEquals(77, t.getColumnModel().getColumn(0).getPreferredWidth());
        int nullAsc = s.getColumnSM(0).compare(null, "a");
        s.getColumnSM(0).setSortDir(ColumnSM.DESC_SORT);
        // Whatever sign null gets against "a" when ascending is reversed when descending.
        assertEquals(-nullAsc, s.getColumnSM(0).compare(null, "a"));
    }

    static class Fruit extends AbstractIntegerIdentifiable {
        final String name;
        Fruit(int id, String name) { super(id); this.name = name; }
    }

    @Test
    public void lovTableKeepsSelectedObjectAcrossSortAndFilter() throws Exception {
        DefaultIdentifiablesList list = new DefaultIdentifiablesList();
        final Fruit[] fruits = { new Fruit(1, "pear"), new Fruit(2, "apple"), new Fruit(3, "plum") };
        // Put in through a HashSet, so the list's row order is not set by this code; plum's view
        // row is therefore looked up rather than assumed.
        list.addIdentifiables(new HashSet(Arrays.asList(fruits)));
        IdentifiablesTableModel tm = new IdentifiablesTableModel(list) {
            public int getColumnCount() { return 1; }
            public Object getValueAt(int r, int c) { return ((Fruit) identifiablesList.getIdentifiableAtRow(r)).name; }
        };
        DefaultFilterComponent fc = new DefaultFilterComponent();
        SrtFltLOVTable lov = new SrtFltLOVTable(tm, ListSelectionModel.SINGLE_SELECTION, fc);
        JTable t = lov.getJTable();
        Fruit plum = fruits[2];
        SwingUtilities.invokeAndWait(() -> {
            // Maps plum's row in the identifiables list to its row in the table's wrapped model;
            // if the model were not a wrapper, -1 would make the selection call throw.
            int viewRow = t.getModel() instanceof TableModelWrapper
                ? ((TableModelWrapper) t.getModel()).getModelRowIndex4WrappedIndex(list.getRow4Identifiable(plum).intValue()) : -1;
            t.setRowSelectionInterval(viewRow, viewRow);
        });
        assertEquals(Collections.singleton(plum), lov.getIdentifiablesVC().getSelectedIdentifiables());

        SwingUtilities.invokeAndWait(() -> clickHeader(t, 10));
        // Runs any event-thread work queued by the sort before the model is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("apple,pear,plum", rows(t.getModel()));
        assertEquals("plum", t.getValueAt(t.getSelectedRow(), 0));
        SwingUtilities.invokeAndWait(() -> fc.getFilterField().setText("l"));
        SwingUtilities.invokeAndWait(() -> { });
        // "l" keeps apple and plum and hides pear, and the selection still points at plum.
        assertEquals(2, t.getRowCount());
        assertEquals("plum", t.getValueAt(t.getSelectedRow(), 0));
        assertEquals(Collections.singleton(plum), lov.getIdentifiablesVC().getSelectedIdentifiables());
    }

    @Test
    public void calendarLOVGivesBackItsDateOrNull() {
        Date d = new GregorianCalendar(1972, Calendar.FEBRUARY, 29).getTime();
        CalendarLOV c = new CalendarLOV(true);
        c.setSelectedDate(d);
        assertEquals(d, c.getSelectedDate());
        c.setSelectedDate(null);
        assertNull(c.getSelectedDate());
        // Built with true, a null date still counts as a selection; built with false, null leaves
        // no selection.
        assertTrue(c.isSelectionExists());
        CalendarLOV notNull = new CalendarLOV(false);
        notNull.setSelectedDate(null);
        assertFalse(notNull.isSelectionExists());
    }
}
