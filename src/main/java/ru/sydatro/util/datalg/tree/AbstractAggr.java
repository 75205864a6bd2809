/*
 * Base for tree elements that wrap one object and take equality and hash code from it, so two
 * wrappers around equal objects count as the same element in hash sets.
 */
package ru.sydatro.util.datalg.tree;

/**
 * Abstract aggregable element implementation.
 */
public abstract class AbstractAggr {
    protected final Object obj;

    public AbstractAggr(final Object obj) {
        this.obj = obj;
    }

    public Object getAggrObject() {
        return obj;
    }

    @Override
    public int hashCode() {
        return obj != null ? obj.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o instanceof AbstractAggr) {
            final Object oo = ((AbstractAggr) o).getAggrObject();
            // A wrapper holding null equals only another wrapper that also holds null.
            if (obj != null) return obj.equals(oo);
            else if (oo == null) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "(" + obj + ")";
    }
}
