/*
 * Wraps an iterator with subclass hooks: each element returned by next() goes to
 * nextObjectAccepted before being returned, and remove() runs between beforeRemove and
 * afterRemove.
 */
package ru.sydatro.util.colls.wrap;

import java.util.Iterator;

public class ObservableIteratorChangesSupport extends IteratorWrapperSupport {

    public ObservableIteratorChangesSupport(final Iterator wrapped) {
        super(wrapped);
    }

    protected void nextObjectAccepted(final Object no) {

    }

    protected void beforeRemove() {

    }

    protected void afterRemove() {

    }

    @Override
    public Object next() {
        final Object o = super.next();
        nextObjectAccepted(o);
        return o;
    }

    @Override
    public void remove() {
        beforeRemove();
        // If this throws, afterRemove is not called.
        super.remove();
        afterRemove();
    }

}
