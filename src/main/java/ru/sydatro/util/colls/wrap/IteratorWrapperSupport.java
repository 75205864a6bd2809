/*
 * Pass-through Iterator: hasNext, next and remove go straight to the wrapped iterator, giving
 * subclasses one place to override single steps.
 */
package ru.sydatro.util.colls.wrap;

import java.util.Iterator;

/**
 * Iterator forwarding every call to the wrapped iterator.
 */
public class IteratorWrapperSupport implements Iterator {

    private final Iterator wrapped;

    public IteratorWrapperSupport(final Iterator wrapped) {
        this.wrapped = wrapped;
    }

    public boolean hasNext() { return wrapped.hasNext(); }
    public Object next() { return wrapped.next(); }
    public void remove() { wrapped.remove(); }
}
