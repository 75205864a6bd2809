/*
 * Pass-through Collection: each method calls the same method on the collection given to the
 * constructor. Reads and writes therefore act on that collection directly, and subclasses can
 * override single methods to change behaviour.
 */
package ru.sydatro.util.colls.wrap;

import java.util.Collection;
import java.util.Iterator;

/**
 * Collection forwarding every call to the wrapped collection.
 */
public class CollectionWrapperSupport implements Collection {

    private final Collection wrapped;

    public CollectionWrapperSupport(final Collection wrapped) {
        this.wrapped = wrapped;
    }

    public int size() { return wrapped.size(); }
    public boolean isEmpty() { return wrapped.isEmpty(); }
    public boolean contains(Object o) { return wrapped.contains(o); }
    /**
     * Returns the wrapped collection's own iterator, so its remove changes the wrapped collection
     * without passing through this wrapper.
     */
    public Iterator iterator() { return wrapped.iterator(); }
    public Object[] toArray() { return wrapped.toArray(); }
    public Object[] toArray(Object[] a) { return wrapped.toArray(a); }
    public boolean add(Object o) { return wrapped.add(o); }
    public boolean remove(Object o) { return wrapped.remove(o); }
    public boolean containsAll(Collection c) { return wrapped.containsAll(c); }
    public boolean addAll(Collection c) { return wrapped.addAll(c); }
    public boolean removeAll(Collection c) { return wrapped.removeAll(c); }
    public boolean retainAll(Collection c) { return wrapped.retainAll(c); }
    public void clear() { wrapped.clear(); }
    /**
     * The identity check makes the wrapper equal to itself without relying on the wrapped
     * collection's equals; any other object is judged by the wrapped collection.
     */
    public boolean equals(Object o) { return o == this || wrapped.equals(o); }
    public int hashCode() { return wrapped.hashCode(); }
    public String toString() { return wrapped.toString(); }
}
