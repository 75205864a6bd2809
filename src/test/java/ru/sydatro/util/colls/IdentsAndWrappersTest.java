/*
 * Tests identifiable lists and the linkers that keep a destination list in step with source lists.
 * Item is identified by an integer, and the test expects equality to follow that ID alone. A list
 * reports each add or remove to its listeners before and after the change. Filtered, transformed,
 * summed, subtracted and prioritized lists are checked after their sources change. A further test
 * logs the hooks of an observable collection wrapper.
 */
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

import ru.sydatro.util.colls.idents.AbstractIdentifiablesTransformer;
import ru.sydatro.util.colls.idents.AbstractLongIdentifiable;
import ru.sydatro.util.colls.idents.AbstractIntegerIdentifiable;
import ru.sydatro.util.colls.idents.DefaultIdentifiablesList;
import ru.sydatro.util.colls.idents.Identifiable;
import ru.sydatro.util.colls.idents.IdentifiablesList;
import ru.sydatro.util.colls.idents.IdentifiablesListFilter;
import ru.sydatro.util.colls.idents.IdentifiablesListTransformer;
import ru.sydatro.util.colls.idents.PrioritizedChargedListSelector;
import ru.sydatro.util.colls.idents.PrioritizedIdentifiablesList;
import ru.sydatro.util.colls.idents.SimpleIdentifiablesFilter;
import ru.sydatro.util.colls.idents.SubListRemover;
import ru.sydatro.util.colls.wrap.ObservableCollectionChangesSupport;

public class IdentsAndWrappersTest {

    /**
     * Identified only by the integer passed to super; name is extra state, and rename fires its
     * changes as property events.
     */
    static class Item extends AbstractIntegerIdentifiable {
        String name;
        Item(int id, String name) { super(id); this.name = name; }
        /**
         * Reads the old name before assigning, so the event carries both the old and the new
         * value.
         */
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
        // Three items, two of which share ID 1. The list ends with two rows, ID 1 maps to a, and
        // the events report two idents added.
        list.addIdentifiables(new HashSet(Arrays.asList(new Object[] { a, b, new Item(1, "dup") })));
        assertEquals(2, list.getRowCount());
        assertSame(a, list.getAllAsMap().get(Integer.valueOf(1)));
        // Equality ignores name: items with the same ID compare equal.
        assertEquals(new Item(2, "other"), b);
        // A fresh object with ID 2 finds b's row, so lookup goes by identifier, not by instance.
        assertNotNull(list.getRow4Identifiable(new Item(2, "x")));
        // Removal takes IDs and returns the removed items.
        assertEquals(Collections.singleton(b), list.remIdentifiables(Collections.singleton(Integer.valueOf(2))));
        assertEquals(1, list.getRowCount());
        // Each operation gives a will=true call before and a will=false call after. isAdding tells
        // an add from a remove, and the number is the count of idents involved.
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
        // Wraps a plain ArrayList. The hooks run after each add, remove and clear, and r is the
        // result of the wrapped operation, so removing the absent "q" logs false.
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

    /**
     * Accepts items whose name starts with letter. set changes the letter and calls
     * fireFilterChanged so that a filter linker using it can filter its source again.
     */
    static class ByLetter extends SimpleIdentifiablesFilter {
        String letter = "p";
        public boolean isReceptee(Identifiable i) { return ((Item) i).name.startsWith(letter); }
        void set(String l) { letter = l; fireFilterChanged(); }
    }

    /**
     * IDs of a list, taken from the keys of its ID-to-item map.
     */
    static Set ids(IdentifiablesList l) {
        return l.getAllAsMap().keySet();
    }

    static Set ids(int... is) {
        Set ret = new HashSet();
        for (int i : is) ret.add(Integer.valueOf(i));
        return ret;
    }

    @Test
    public void linkersFollowTheirSourceLists() {
        // items[3], fig, stays out of src at first and is later added to other.
        final Item[] items = { new Item(1, "apple"), new Item(2, "pear"), new Item(3, "plum"), new Item(4, "fig") };
        DefaultIdentifiablesList src = new DefaultIdentifiablesList(), other = new DefaultIdentifiablesList();
        src.addIdentifiables(new HashSet(Arrays.asList(items).subList(0, 3)));

        ByLetter byLetter = new ByLetter();
        DefaultIdentifiablesList filtered = new DefaultIdentifiablesList();
        // The constructor alone links src to filtered and fills it at once: of apple, pear and
        // plum, only 2 and 3 start with p.
        new IdentifiablesListFilter(src, filtered, byLetter);
        assertEquals(ids(2, 3), ids(filtered));

        // Maps each item to a new item whose ID is ten higher, so transformed mirrors src shifted
        // by ten.
        AbstractIdentifiablesTransformer plusTen = new AbstractIdentifiablesTransformer() {
            public Set transform(Set in) {
                Set out = new HashSet();
                for (Object o : in) out.add(new Item(((Item) o).getID() + 10, ""));
                return out;
            }
        };
        DefaultIdentifiablesList transformed = new DefaultIdentifiablesList();
        new IdentifiablesListTransformer(src, transformed, plusTen);

        DefaultIdentifiablesList sum = new DefaultIdentifiablesList();
        new IdentifiablesList.Summator(new HashSet(Arrays.asList(src, other)), sum);
        DefaultIdentifiablesList removedFrom = new DefaultIdentifiablesList();
        removedFrom.addIdentifiables(new HashSet(Arrays.asList(items)));
        // removedFrom starts with all four items. After src drops ID 3, the expected result is 1,
        // 2, 4: the removal is repeated here, while items src still holds stay.
        new SubListRemover(src, removedFrom);
        // Lists in priority order, other first and then src. other starts empty, so the
        // destination first shows src's 1, 2, 3.
        PrioritizedChargedListSelector selector = new PrioritizedChargedListSelector(new IdentifiablesList[] { other, src });
        PrioritizedIdentifiablesList prioritized = new PrioritizedIdentifiablesList(selector);
        assertEquals(ids(1, 2, 3), ids(prioritized.getDestination()));

        // Once other holds fig (ID 4), it is index 0 and the prioritized destination switches to
        // it.
        other.addIdentifiables(Collections.singleton(items[3]));
        src.remIdentifiables(ids(3));
        src.addIdentifiables(Collections.singleton(new Item(5, "peach")));
        // The letter a filters src again, which now holds 1, 2 and 5: apple matches, and pear and
        // peach do not.
        byLetter.set("a");

        assertEquals(ids(1), ids(filtered));
        // src is now 1, 2, 5, so transformed holds 11, 12, 15; 13 left together with item 3.
        assertEquals(ids(11, 12, 15), ids(transformed));
        // The union of src {1, 2, 5} and other {4}.
        assertEquals(ids(1, 2, 4, 5), ids(sum));
        assertEquals(ids(1, 2, 4), ids(removedFrom));
        assertEquals(0, selector.getChargedListIndex());
        assertEquals(ids(4), ids(prioritized.getDestination()));

        // a manual choice, then cleared: the first list with data is current again
        selector.setManChargedIndex(1);
        selector.setManChargedIndex(PrioritizedChargedListSelector.ABSENT_IND);
        assertEquals(0, selector.getChargedListIndex());
        assertEquals(ids(4), ids(prioritized.getDestination()));
        // The expected value is 1 in the upper 32 bits plus -1 read as an unsigned low half,
        // 0xFFFFFFFF; the low value is not sign-extended over the high one.
        assertEquals(0x1FFFFFFFFL, new AbstractLongIdentifiable(1, -1) {}.getID());
    }
}
