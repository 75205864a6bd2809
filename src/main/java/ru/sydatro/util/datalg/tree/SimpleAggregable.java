/*
 * Aggregable whose wrapped object and parent are fixed at construction; a null parent makes it the
 * top of its chain.
 */
package ru.sydatro.util.datalg.tree;

public class SimpleAggregable extends AbstractAggr implements Aggregable {

    protected final Aggregable parent;

    public SimpleAggregable(final Aggregable parent, final Object obj) {
        super(obj);
        this.parent = parent;
    }

    public Aggregable getParentAggregable() {
        return parent;
    }
}
