/*
 * Static helpers for aggregator trees: they merge several roots under one synthetic node, build
 * the root-first object path of an aggregable, and copy Swing TreeNode hierarchies into
 * SimpleAggregator trees through a content extractor supplied by the caller.
 */
package ru.sydatro.util.datalg.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.TreeNode;

public abstract class TreeUtils {

    public static final String SYNTHETIC_AGGREGATOR_NAME = "synthetic aggregator";

    public static interface TreeNodeContnetExtractor {
        Object getContent(TreeNode tn);
    }

    public static interface SynthAggregatorFactory {
        Aggregator createSynthAggregator(Set subAggregatorTrees);
    }

    /**
     * Its wrapped object is the shared name string, so under AbstractAggr equality every synthetic
     * aggregator equals every other.
     */
    public static final class SyntheticAggregator extends SimpleAggregator {

        private SyntheticAggregator(final Set subAggregatorTrees) {
            super(SYNTHETIC_AGGREGATOR_NAME);
            for (final Iterator it = subAggregatorTrees.iterator(); it.hasNext(); ) {
                addChild((Aggregator) it.next());
            }
        }
    }

    public static Aggregator joinArrgegatorTrees(final Set trees) {
        // A single tree is returned as is; zero or several trees get a synthetic parent, so an
        // empty set yields a synthetic node with no children.
        if (trees.size() == 1) return (Aggregator) trees.iterator().next();
        return new SyntheticAggregator(trees);
    }

    public static boolean isAggregatorSynthetic(final Aggregator a) {
        return a instanceof SyntheticAggregator;
    }

    public static Object[] getTreePath4Aggregable(Aggregable a) {
        final ArrayList p = new ArrayList();
        while (a != null) {
            p.add(a.getAggrObject());
            a = a.getParentAggregable();
        }
        // The loop collects objects from the given element upward, so reversing puts the root
        // first: for root R, child C and element E the result is R, C, E.
        Collections.reverse(p);
        return p.toArray();
    }


    public static SimpleAggregator createTreeCopy(final TreeNode root, final TreeNodeContnetExtractor ce) {
        final SimpleAggregator ret = new SimpleAggregator(ce.getContent(root));
        for (final Enumeration en = root.children(); en.hasMoreElements(); ) {
            final TreeNode ch = (TreeNode) en.nextElement();
            ret.addChild(createTreeCopy(ch, ce));
        }
        return ret;
    }

    public static SimpleAggregator[] createTreesCopies(final TreeNode[] roots, final TreeNodeContnetExtractor ce) {
        final SimpleAggregator[] ret = new SimpleAggregator[roots.length];
        for (int i = 0; i < roots.length; i++) ret[i] = createTreeCopy(roots[i], ce);
        return ret;
    }

    private TreeUtils() {
    }
}
