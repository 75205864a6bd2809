package ru.sydatro.util.colls.wrap;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class is not about classes - collection - like Hashtable . It handles
 * Collection interface.
 */
public class ObservableCollectionChangesSupport extends CollectionWrapperSupport {

    public ObservableCollectionChangesSupport(final Collection wrapped) {
        super(wrapped);
    }

    /**
     * Notification about {@link #add(Object)} calling. Default
     * implementation does nothing.
     *
     * @param o object to add.
     */
    protected void beforeAdd(final Object o) {
    }

    /**
     * Notification about successfully finished {@link #add(Object)} call.
     * Default implementation does nothing.
     *
     * @param o            object to add.
     * @param addingResult result returned by original method's add
     *                     call.
     */
    protected void afterAdd(final Object o, final boolean addingResult) {

    }

    @Override
    public boolean add(final Object o) {
        // beforeAdd runs before the wrapped collection changes. If super.add throws, afterAdd is
        // not called.
        beforeAdd(o);
        final boolean r = super.add(o);
        afterAdd(o, r);
        return r;
    }

    /**
     * Callback on {@link #remove(Object)} calling. Default implementation does
     * nothing.
     *
     * @param o object to remove.
     */
    protected void beforeRemove(final Object o) {
    }

    /**
     * Notification about successfully finished {@link #remove(Object)} call.
     * Default implementation does nothing.
     *
     * @param o      removing object. It is same object as was in
     *               {@link #beforeRemove(Object)} call.
     * @param result result returned by original method's {@link #remove(Object)}
     *               call.
     */
    protected void afterRemove(final Object o, final boolean result) {
    }

    @Override
    public boolean remove(final Object o) {
        beforeRemove(o);
        final boolean r = super.remove(o);
        afterRemove(o, r);
        return r;
    }

    /**
     * Override this method to provide custom {@link Iterator} which will be
     * provided in {@link #iterator()} calls. Default implementation returns
     * super.iterator();
     *
     * @return return or construct new {@link Iterator} for iterator().
     */
    protected Iterator getWrappedIterator() {
        // The default returns the wrapped collection's iterator with no extra hooks.
        return super.iterator();
    }

    @Override
    public Iterator iterator() {
        // iterator() always goes through getWrappedIterator, so overriding that hook also changes
        // the iterator that retainAll and clear remove through.
        return getWrappedIterator();
    }

    /**
     * Should return true if one by one call of {@link #add(Object)} is
     * equivalent to {@link #addAll(Collection)} call. Default implementation
     * returns true.
     */
    protected boolean isOneByOneAddAll() {
        // The default true routes addAll through add(Object), so per-element hooks fire. Return
        // false to let the wrapped collection add everything at once.
        return true;
    }

    /**
     * Callback on {@link #addAll(Collection)} calling. Default implementation
     * does nothing.
     *
     * @param c collection being added.
     */
    protected void beforeAddAll(final Collection c) {

    }

    /**
     * Notification about successfully finished {@link #addAll(Collection)} call.
     * Default implementation does nothing.
     *
     * @param c            collection being added. It is same collection as was in
     *                     {@link #beforeAddAll} call.
     * @param addingResult result returned by original method's {@link #addAll} call.
     */
    protected void afterAddAll(final Collection c, final boolean addingResult) {

    }

    @Override
    public boolean addAll(final Collection c) {
        // beforeAddAll fires once, before any element is added, whichever branch runs below.
        beforeAddAll(c);
        boolean r = false;
        if (isOneByOneAddAll()) {
            // Each element goes through this.add, so beforeAdd and afterAdd fire per element
            // inside the beforeAddAll/afterAddAll pair. The result is true if any single add
            // returned true; an empty c gives false.
            for (final Iterator it = c.iterator(); it.hasNext(); )
                if (add(it.next()))
                    r = true;
        } else
            r = super.addAll(c);
        afterAddAll(c, r);
        return r;
    }

    /**
     * Should return true if one by one call of {@link #remove(Object)} is
     * equivalent to {@link #removeAll(Collection)} call. Default implementation
     * returns true.
     */
    protected boolean isOneByOneRemoveAll() {
        // The default true suits collections where one remove(Object) per element of c has the
        // same effect as removeAll, such as sets.
        return true;
    }

    /**
     * Callback on {@link #removeAll(Collection)} calling. Default implementation
     * does nothing.
     *
     * @param c collection being removed.
     */
    protected void beforeRemoveAll(final Collection c) {

    }

    /**
     * Notification about successfully finished {@link #removeAll(Collection)}
     * call. Default implementation does nothing.
     *
     * @param c      collection being removed. It is same collection as was in
     *               {@link #beforeRemoveAll(Collection)} call.
     * @param result result returned by original method's
     *               {@link #removeAll(Collection)} call.
     */
    protected void afterRemoveAll(final Collection c, final boolean result) {

    }

    @Override
    public boolean removeAll(final Collection c) {
        beforeRemoveAll(c);
        boolean r = false;
        if (isOneByOneRemoveAll()) {
            // Each element of c is passed once to this.remove, so removal hooks fire per element.
            // The result is true if any call removed something.
            for (final Iterator it = c.iterator(); it.hasNext(); )
                if (remove(it.next()))
                    r = true;
        } else
            r = super.removeAll(c);
        afterRemoveAll(c, r);
        return r;
    }

    /**
     * Should return true if nonoptimal emulation of {@link #retainAll} can be
     * done by iterator removal or {@link #remove(Object)} calls. Default
     * implementation returns true.
     */
    protected boolean isOneByOneRetainAll() {
        return true;
    }

    /**
     * Callback on {@link #retainAll(Collection)} calling. Default implementation
     * does nothing.
     *
     * @param c collection being retained.
     */
    protected void beforeRetainAll(final Collection c) {

    }

    /**
     * Notification about successfully finished {@link #retainAll(Collection)}
     * call. Default implementation does nothing.
     *
     * @param c      collection being retained. It is same collection as was in
     *               {@link #beforeRetainAll(Collection)} call.
     * @param result result returned by original method's
     *               {@link #retainAll(Collection)} call.
     */
    protected void afterRetainAll(final Collection c, final boolean result) {

    }

    @Override
    public boolean retainAll(final Collection c) {
        beforeRetainAll(c);
        boolean r = false;
        // Every element of this collection is tested with c.contains, so the cost depends on c's
        // lookup.
        if (isOneByOneRetainAll()) {
            try {
                // This removes through iterator(), that is getWrappedIterator, so a custom
                // iterator can observe each removal. remove(Object) is not called on this path.
                for (final Iterator it = iterator(); it.hasNext(); ) {
                    final Object cur = it.next();
                    if (!c.contains(cur)) {
                        it.remove();
                        r = true;
                    }
                }
            } catch (final UnsupportedOperationException ex) {
                // This runs if the iterator refuses remove. A toArray snapshot lets remove(Object)
                // change the collection without disturbing the loop. Removals already done by the
                // iterator stay counted in r.
                final Object[] arr = toArray();
                for (int i = 0; i < arr.length; i++)
                    if (!c.contains(arr[i]) && remove(arr[i]))
                        r = true;
            }
        } else {
            r = super.retainAll(c);
        }
        afterRetainAll(c, r);
        return r;
    }

    /**
     * The default true empties the collection element by element, so removal hooks on the iterator
     * or on remove(Object) fire. False delegates to the wrapped clear.
     */
    protected boolean isOneByOneClear() {
        return true;
    }

    protected void beforeClear() {

    }

    protected void afterClear() {

    }

    @Override
    public void clear() {
        beforeClear();
        if (isOneByOneClear()) {
            try {
                // Removal goes through the wrapped iterator, as in retainAll.
                for (final Iterator it = iterator(); it.hasNext(); ) {
                    it.next();
                    it.remove();
                }
            } catch (final UnsupportedOperationException ex) {
                // If the iterator refuses remove, a snapshot is taken and each element is removed
                // through remove(Object).
                final Object[] arr = toArray();
                for (int i = 0; i < arr.length; i++)
                    remove(arr[i]);
            }
        } else {
            super.clear();
        }
        afterClear();
    }
}
