package ru.sydatro.util.datalg.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Supports transformation object-object references chain to objects-objects
 * parent-child tree structure.
 */
public class NTFTree {

    public interface SourceTreeNode {
        SourceTreeNode getParent();

        Object getData();

    }

    /**
     * Maps each data object to the set of its direct child data objects.
     */
    private final Map tree;

    /**
     * Create NTF tree for given collection of elements. Any object that
     * references (directly or indirectly via another nodes) to node appears in
     * tree becames included to tree as child.
     */
    public NTFTree(final Set markedNodes) {
        // The capacity allows for ancestors beyond the marked nodes. For example, 10 nodes give
        // 17.
        this.tree = new HashMap((int) (markedNodes.size() * 1.7));
        for (final Iterator mnit = markedNodes.iterator(); mnit.hasNext(); ) {
            final SourceTreeNode mn = (SourceTreeNode) mnit.next();
            putTreeNode(mn);
        }
        // Children sets are frozen. Empty ones become the shared EMPTY_SET, so getChildren never
        // exposes a mutable set.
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
     * if parent not in tree - unmodifiable empty set returned.
     *
     * @return child objects set
     */
    public Set getChildren(final Object parent) {
        Set ret = (Set) tree.get(parent);
        if (ret == null) ret = Collections.EMPTY_SET;
        return ret;
    }

    private final void putTreeNode(final SourceTreeNode stn) {
        putTreeNode(stn, null);
    }

    /**
     * Parents are registered before the node itself. An already-present node ends the upward walk.
     * A null child object is never recorded.
     */
    private final void putTreeNode(final SourceTreeNode stn, final Object childData) {
        // 1. Check if this entry yet here
        final Object myData = stn.getData();
        final SourceTreeNode parent = stn.getParent();

        Set myChildren = (Set) tree.get(myData);
        if (myChildren == null) {
            // 2. If we not here and haven't parent potentially
            //    we are root object
            if (parent != null) putTreeNode(parent, myData);
            tree.put(myData, myChildren = new HashSet());
        }
        if (childData != null) {
            // Add child
            myChildren.add(childData);
        }
    }
}
