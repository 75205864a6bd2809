package ru.sydatro.util.colls;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import ru.sydatro.util.colls.idents.AbstractIntegerIdentifiable;
import ru.sydatro.util.colls.idents.DefaultIdentifiablesList;
import ru.sydatro.util.colls.idents.IdentifiablesList;
import ru.sydatro.util.colls.wrap.ObservableCollectionChangesSupport;
import ru.sydatro.util.text.TextSheet;

public class IdentsAndWrappersTest {

    static class Item extends AbstractIntegerIdentifiable {
        String name;
        Item(int id, String name) { super(id); this.name = name; }
        void rename(String n) { String old = name; name = n; firePropertyChange("name", old, n); }
    }

    @Test
    public void identifiablesListAddLookupRemoveAndEvents() {
        DefaultIdentifiablesList list = new DefaultIdentifiablesList();
        final List events = new ArrayList();
        list.addChangeListener(new IdentifiablesList.ChangeListener() {
            public void notifyOperation(IdentifiablesList src, boolean will, boolean isAdding, Set idents) {
                events.add(will + "/" + isAdding + "/" + idents.size());
            }
        });
        Item a = new Item(1, "a"), b = new Item(2, "b");
        list.addIdentifiables(new HashSet(Arrays.asList(new Object[] { a, b, new Item(1, "dup") })));
        assertEquals(2, list.getRowCount());
        assertSame(a, list.getAllAsMap().get(Integer.valueOf(1)));
        assertEquals(new Item(2, "other"), b);
        assertNotNull(list.getRow4Identifiable(new Item(2, "x")));
        assertEquals(Collections.singleton(b), list.remIdentifiables(Collections.singleton(Integer.valueOf(2))));
        assertEquals(1, list.getRowCount());
        assertEquals(Arrays.asList(new Object[] { "true/true/2", "false/true/2", "true/false/1", "false/false/1" }), events);

        final List props = new ArrayList();
        a.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) { props.add(e.getNewValue()); }
        });
        a.rename("z");
        assertEquals(Collections.singletonList("z"), props);
    }

    @Test
    public void wrapperHooksSeeAddRemoveAndClear() {
        final List log = new ArrayList();
        ObservableCollectionChangesSupport c = new ObservableCollectionChangesSupport(new ArrayList()) {
            protected void afterAdd(Object o, boolean r) { log.add("add " + o); }
            protected void afterRemove(Object o, boolean r) { log.add("remove " + o + " " + r); }
            protected void afterClear() { log.add("clear"); }
        };
        c.add("x");
        c.add("y");
        c.remove("x");
        c.remove("q");
        c.clear();
        assertTrue(c.isEmpty());
        assertEquals(Arrays.asList(new Object[] { "add x", "add y", "remove x true", "remove q false", "clear" }), log);
    }

    @Test
    public void textSheetTrimsNulls() {
        TextSheet ts = new TextSheet(new String[][] { { null, "a", null, "b" }, { null }, { "c" } });
        ts.trimNulls();
        assertTrue(Arrays.deepEquals(new String[][] { { "a", "b" }, { "c" } }, ts.getText()));
    }
}
