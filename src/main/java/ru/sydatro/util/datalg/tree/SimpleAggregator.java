/*
 * Aggregator node that keeps its children twice: in a list for order and index, and in a set that
 * rejects duplicates by the children's equality.
 */
package ru.sydatro.util.datalg.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Just simple aggregator node implemented.
 */
public class SimpleAggregator extends AbstractAggr implements Aggregator {

    protected final List chilrenList = new ArrayList();
    protected final Set chilrenSet = new HashSet();

    public SimpleAggregator(final Object obj) {
        super(obj);
    }

    public List getChildrenOfAggregator() {
        return chilrenList;
    }

    public int addChild(final Aggregator a) {
        // A child equal to one already present is rejected with -1; otherwise its index is the new
        // last position in the list.
        if (chilrenSet.add(a)) {
            chilrenList.add(a);
            return chilrenList.size() - 1;
        } else return -1;
    }

    public int removeChild(final Aggregator a) {
        if (chilrenSet.remove(a)) {
            final int index = chilrenList.indexOf(a);
            chilrenList.remove(index);
            return index;
        } else return -1;
    }

    @Override
    public String toString() {
        return super.toString() + ", children=" + chilrenList;
    }
}
