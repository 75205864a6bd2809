package ru.sydatro.util.datalg.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Supports transformation object-object references chain to aggregables-objects
 * aggregables-aggregators .
 */
public abstract class AggregablesTree {

    private final Map tree;

    /**
     * Create tree for given collection of elements. Any object that
     * references (directly or indirectly via another nodes) to node appears in
     * tree becames included to tree as child.
     */
    public AggregablesTree(final Set aggregables) {
        // The capacity leaves room above the input size, because ancestors reached through parents
        // also become keys. For example, 10 aggregables give 17.
        tree = new HashMap((int) (aggregables.size() * 1.7));
        for (final Iterator mnit = aggregables.iterator(); mnit.hasNext(); ) {
            final Aggregable mn = (Aggregable) mnit.next();
            putTreeNode(mn);
        }
        // After building, each children set is frozen. Empty sets become the shared EMPTY_SET and
        // the others become unmodifiable views, so sets handed out cannot change the tree.
        for (final Iterator it = tree.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry e = (Map.Entry) it.next();
            final Set s = (Set) e.getValue();
            e.setValue(s.size() == 0 ? Collections.EMPTY_SET : Collections.unmodifiableSet(s));
        }
    }

    /**
     * Check if is child reference object-object exists.
     *
     * @return true if exists
     */
    public boolean isLinkExists(final Object parent, final Object child) {
        final Set children = (Set) tree.get(parent);
        return children != null ? children.contains(child) : false;
    }

    /**
     * Return children references objects set for given parent reference object
     * if parent not in tree - unmodifiable empty set returned, tree structure
     * cannot be modifiable using returned set.
     *
     * @return child objects set
     */
    public Set getChildren(final Object parent) {
        Set ret = (Set) tree.get(parent);
        if (ret == null) ret = Collections.EMPTY_SET;
        return ret;
    }

    /**
     * Removes key and, recursively, every key reachable through its children. Returns true if
     * anything was removed.
     */
    private static boolean removeSubTree(final Map t, final Object key) {
        boolean removeBeen = false;
        final Set keyCh = (Set) t.get(key);
        if (keyCh != null) {
            for (final Iterator it = keyCh.iterator(); it.hasNext(); ) {
                removeBeen |= removeSubTree(t, it.next());
            }
        }
        return removeBeen || t.remove(key) != null;
    }

    /**
     * @return map with objects that never appears as children of non-empty
     *         childrens sets
     */
    public Map findRoots() {
        // This works on a copy of the tree. Every key that appears as someone's child is removed
        // together with its subtree, and the scan repeats until nothing changes. The remaining
        // keys are no one's child.
        final Map rootsTree = new HashMap(tree);
        final Set handledRoots = rootsTree.keySet();
        boolean modBeen;
        do {
            modBeen = false;
            for (final Iterator it = rootsTree.values().iterator(); it.hasNext(); ) {
                final Set s = (Set) it.next();
                // Childless entries cannot hide any other key.
                if (s.isEmpty()) continue;

                for (final Iterator sIt = s.iterator(); sIt.hasNext(); ) {
                    final Object childKey = sIt.next();
                    modBeen |= removeSubTree(rootsTree, childKey);
                }
                // the map was changed, so its values iterator must not be used further
                if (modBeen) {
                    break;
                }
            }
        } while (modBeen);
        return rootsTree;
    }

    /**
     * Return aggregator trees (SimpleAggregator objects) built from the roots.
     * Each element has access to it's list of children and to wrapped object.
     * For simple references to objects {@link #getChildren(Object)} or
     * {@link #findRoots()} can be used. If you need join few trees use
     * {@link TreeUtils}.
     */
    public Set getAggregatorTrees() {
        final Map rootsTree = findRoots();
        final Set ret = new HashSet(rootsTree.size());
        {
            int i = 0;
            for (final Iterator it = rootsTree.keySet().iterator(); it.hasNext(); ) {
                final Object rootObj = it.next();
                ret.add(createAggregatorsTree2Object(rootObj));
            }
        }
        return ret;
    }

    /**
     * Builds a fresh SimpleAggregator tree from the frozen map. An object that is not a key gets
     * an aggregator with no children.
     */
    public Aggregator createAggregatorsTree2Object(final Object o) {
        final Set children = (Set) tree.get(o);
        final SimpleAggregator ret = new SimpleAggregator(o);
        if (children != null) {
            for (final Iterator it = children.iterator(); it.hasNext(); ) {
                ret.addChild(createAggregatorsTree2Object(it.next()));
            }
        }
        return ret;
    }

    private final void putTreeNode(final Aggregable stn) {
        putTreeNode(stn, null);
    }

    /**
     * The walk goes upward, so each ancestor's entry is created before this node's entry. An
     * object already present stops the walk, so shared ancestors are visited once. A null object
     * is never recorded as a child, since null childData means there is no child.
     */
    private final void putTreeNode(final Aggregable stn, final Object childData) {
        final Object myData = stn.getAggrObject();
        final Aggregable parent = stn.getParentAggregable();

        Set myChildren = (Set) tree.get(myData);
        if (myChildren == null) {
            if (parent != null) putTreeNode(parent, myData);
            tree.put(myData, myChildren = createChildrenSet());
        }
        if (childData != null) {
            myChildren.add(childData);
        }
    }

    /**
     * This is called only during construction. The returned set ends up wrapped unmodifiable.
     */
    protected Set createChildrenSet() {
        return new HashSet();
    }

    @Override
    public String toString() {
        return tree.toString();
    }
}
