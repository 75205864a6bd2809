/*
 * Exercises collection helpers through mutable lists built by list: parsing, containment, set
 * differences, splitting, map parsing, joining iterators, a filtering iterator that also maps, a
 * DataWalker over a backing list, combined substring filters and the interning store. A second
 * test checks that ObjectWithValuesUtil replaces a column with a placeholder when its values
 * differ. A third rebuilds an AggregablesTree from child-to-parent links, then checks roots,
 * children, paths and aggregator trees.
 */
package ru.sydatro.util.colls;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import ru.sydatro.jext.ImmutableStore;
import ru.sydatro.util.FilteredIterator;
import ru.sydatro.util.datalg.tree.AggregablesTree;
import ru.sydatro.util.datalg.tree.Aggregator;
import ru.sydatro.util.datalg.tree.SimpleAggregable;
import ru.sydatro.util.datalg.tree.TreeUtils;
import ru.sydatro.util.flt.ObjectsFilterList;
import ru.sydatro.util.flt.SimpleObjectsFilter;

public class CollectionHelpersTest {

    /**
     * Returns an ArrayList because DataWalker.removeRows later shrinks the list in place, which
     * the fixed-size list from Arrays.asList could not do.
     */
    static List list(Object... o) {
        return new ArrayList(Arrays.asList(o));
    }

    @Test
    public void collectionAndMapHelpers() {
        assertEquals(list(1, 2, 3), CollsUtils.parseListOfIntegers("1,2,3"));
        assertTrue(CollsUtils.isFirstContainsSecond(list(3, 1), list(1, 2, 3)));
        assertFalse(CollsUtils.isFirstContainsSecond(list(4), list(1, 2)));
        // getDiff gives two sets: elements found only in the first argument, then elements found
        // only in the second; here {1} and {4}.
        Set[] diff = CollsUtils.getDiff(list(1, 2, 3), list(2, 3, 4));
        assertEquals(new HashSet(list(1)), diff[0]);
        assertEquals(new HashSet(list(4)), diff[1]);
        // Five elements in chunks of two make 2 + 2 + 1, hence three parts.
        assertEquals(3, CollsUtils.splitCollection(list(1, 2, 3, 4, 5), 2).length);

        Map m = MapUtils.parseMapOfIntegers("1=2,3=4");
        assertEquals(2, m.size());
        assertEquals(Integer.valueOf(4), m.get(3));
        // A token that is not a number yields null rather than an exception.
        assertNull(MapUtils.parseInteger("x"));
        // Key 5 is absent from the map, so the submap keeps only key 1.
        assertEquals(new HashSet(list(1)), MapUtils.getSubMap(m, new HashSet(list(1, 5))).keySet());

        List joined = new ArrayList();
        // The cartesian manager pairs each left element with each right one. Results are compared
        // as sets, so their order does not matter.
        for (Iterator it = CollectionsJoiner.joinSets(list("a", "b"), list(1, 2), (o1, o2) -> "" + o1 + o2,
                CollectionsJoiner.CARTESIAN_JOIN_MANAGER); it.hasNext();)
            joined.add(it.next());
        assertEquals(new HashSet(list("a1", "a2", "b1", "b2")), new HashSet(joined));
        List many = new ArrayList();
        // A hundred thousand left elements with a join condition true only for 99999; the
        // iterator's first result must be that single match.
        for (int i = 0; i < 100000; i++)
            many.add(i);
        assertEquals("99999x", CollectionsJoiner.joinSets(many, list("x"), (o1, o2) -> "" + o1 + o2, (o1, o2) -> o1.equals(99999)).next());

        List doubledOdds = new ArrayList();
        // The function both filters and maps: null drops an element and any other value replaces
        // it, so 1, 3 and 5 come out as 2, 6 and 10.
        for (Iterator it = new FilteredIterator(list(1, 2, 3, 4, 5).iterator(),
                o -> ((Integer) o) % 2 == 1 ? Integer.valueOf((Integer) o * 2) : null); it.hasNext();)
            doubledOdds.add(it.next());
        assertEquals(list(2, 6, 10), doubledOdds);

        final List data = list("r0", "r1", "r2", "r3");
        // getData is the only override, and gotoRow and removeRows act on the collection it
        // returns, so removals change data itself.
        DataWalker walker = new DataWalker() {
            protected Collection getData() { return data; }
        };
        assertEquals("r2", walker.gotoRow(2));
        assertEquals("r1", walker.gotoRow(1));
        // Row 9 is past the end of the four rows, and the expected result is null.
        assertNull(walker.gotoRow(9));
        // Indices given out of order, 3 then 0; removing r3 and r0 leaves r1 and r2.
        assertTrue(walker.removeRows(new int[] { 3, 0 }));
        assertEquals(list("r1", "r2"), data);

        SimpleObjectsFilter a = new SimpleObjectsFilter(), b = new SimpleObjectsFilter();
        // With substrings x and y set, "xy" passes and "x" alone does not, so both filters must
        // accept an object.
        ObjectsFilterList both = new ObjectsFilterList(list(a, b));
        a.setSubStr("x");
        b.setSubStr("y");
        assertTrue(both.isObjectAcceptable("xy"));
        assertFalse(both.isObjectAcceptable("x"));

        // new Integer and new String force distinct instances, so assertSame passes only if the
        // store returns one shared instance per value.
        assertSame(ImmutableStore.getInteger(new Integer(1000)), ImmutableStore.getInteger(new Integer(1000)));
        assertSame(ImmutableStore.getString(new String("s")), ImmutableStore.getString(new String("s")));
    }

    @Test
    public void fieldsValuesMarkEveryDifferingField() {
        // The first four rows agree on columns 1 and 2, and the fifth differs in both; column 0
        // differs in every row.
        List rows = list(new Object[] { "a", "x", "p" }, new Object[] { "b", "x", "p" }, new Object[] { "c", "x", "p" },
            new Object[] { "d", "x", "p" }, new Object[] { "e", "y", "q" });
        ObjectWithValuesUtil.ValuesExtractor vex = (o, i) -> ((Object[]) o)[i];
        // Over all five rows each column has differing values, so every field becomes the
        // placeholder "*".
        assertArrayEquals(new Object[] { "*", "*", "*" }, ObjectWithValuesUtil.getFieldsValues(rows.iterator(), vex, 3, "*"));
        // Over the first four rows only column 0 differs, so it alone is replaced and x and p are
        // kept.
        assertArrayEquals(new Object[] { "*", "x", "p" }, ObjectWithValuesUtil.getFieldsValues(rows.subList(0, 4).iterator(), vex, 3, "*"));
    }

    @Test
    public void aggregablesTreesFromChildToParentLinks() {
        SimpleAggregable root = new SimpleAggregable(null, "root");
        SimpleAggregable mid = new SimpleAggregable(root, "mid");
        SimpleAggregable leaf = new SimpleAggregable(mid, "leaf");
        SimpleAggregable other = new SimpleAggregable(root, "other");
        SimpleAggregable lone = new SimpleAggregable(null, "lone");
        // Only the leaves and the lone node are passed in, and root and mid are reached through
        // parent links. The empty body makes an anonymous subclass.
        AggregablesTree tree = new AggregablesTree(new HashSet(list(leaf, other, lone))) { };
        // The roots are the nodes without a parent: root and lone.
        assertEquals(new HashSet(list("root", "lone")), tree.findRoots().keySet());
        assertEquals(new HashSet(list("mid", "other")), tree.getChildren("root"));
        assertTrue(tree.isLinkExists("mid", "leaf"));
        assertArrayEquals(new Object[] { "root", "mid", "leaf" }, TreeUtils.getTreePath4Aggregable(leaf));

        // root has the two children mid and other, so its aggregator has two children.
        Aggregator rootAggr = tree.createAggregatorsTree2Object("root");
        assertEquals(2, rootAggr.getChildrenOfAggregator().size());
        // Two aggregator trees are expected, the same count as the roots found above.
        assertEquals(2, tree.getAggregatorTrees().size());
        // The joined result is marked synthetic and has two children, as many as the trees joined.
        Aggregator joined = TreeUtils.joinArrgegatorTrees(tree.getAggregatorTrees());
        assertTrue(TreeUtils.isAggregatorSynthetic(joined));
        assertEquals(2, joined.getChildrenOfAggregator().size());
    }
}
