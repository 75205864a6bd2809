package ru.sydatro.util.colls.wrap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObservableMapChangesSupport extends MapWrapperSupport {

    public ObservableMapChangesSupport(final Map wrapped) {
        super(wrapped);
    }

    /**
     * Callback on {@link #put(Object , Object)} calling. Default implementation
     * does nothing.
     *
     * @param key   adding or overriding key.
     * @param value adding or overriding value.
     */
    protected void beforePut(final Object key, final Object value) {

    }

    /**
     * Notification about successfully finished {@link #put(Object , Object)}
     * call. Default implementation does nothing.
     *
     * @param key      adding or overriding key.
     * @param oldValue old value associated with key.
     * @param newValue value associated with key.
     */
    protected void afterPut(final Object key, final Object oldValue, final Object newValue) {

    }

    @Override
    public Object put(final Object key, final Object value) {
        beforePut(key, value);
        final Object r = super.put(key, value);
        // oldValue is what super.put returned. Null means either no previous mapping or a key that
        // was mapped to null.
        afterPut(key, r, value);
        return r;
    }

    /**
     * Callback on {@link #remove(Object)} calling. Default implementation does
     * nothing.
     *
     * @param key removing key.
     */
    protected void beforeRemove(final Object key) {

    }

    /**
     * Notification about successfully finished {@link #remove(Object)} call.
     * Default implementation does nothing.
     *
     * @param key          removing key.
     * @param removedValue the value associated with key before.
     */
    protected void afterRemove(final Object key, final Object removedValue) {
    }

    @Override
    public Object remove(final Object key) {
        beforeRemove(key);
        final Object r = super.remove(key);
        afterRemove(key, r);
        return r;
    }

    /**
     * Should return true if one by one call of {@link #put(Object , Object)} is
     * equivalent to {@link #putAll(Map)} call. Default implementation returns
     * true.
     */
    protected boolean isOneByOnePutAll() {
        // The default true routes putAll through put, so beforePut and afterPut fire per entry.
        return true;
    }

    /**
     * Callback on {@link #putAll(Map)} calling. Default implementation does
     * nothing.
     *
     * @param t map being added.
     */
    protected void beforePutAll(final Map t) {

    }

    /**
     * Notification about successfully finished {@link #putAll(Map)} call.
     * Default implementation does nothing.
     *
     * @param t map being added. It is same object as was in
     *          {@link #beforePutAll(Map)} call.
     */
    protected void afterPutAll(final Map t) {
    }

    @Override
    public void putAll(final Map t) {
        beforePutAll(t);
        if (isOneByOnePutAll()) {
            for (final Iterator i = t.entrySet().iterator(); i.hasNext(); ) {
                final Map.Entry e = (Map.Entry) i.next();
                // Each entry goes through this.put, so per-entry hooks fire inside the
                // beforePutAll/afterPutAll pair.
                put(e.getKey(), e.getValue());
            }
        } else
            super.putAll(t);
        afterPutAll(t);
    }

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
        // The default true empties the map entry by entry. False delegates to the wrapped clear.
        if (isOneByOneClear()) {
            try {
                // This removes through entrySet(), that is getWrappedEntrySet, so an overriding
                // entry set can observe each removal. remove(Object) is not called on this path.
                for (final Iterator it = entrySet().iterator(); it.hasNext(); ) {
                    it.next();
                    it.remove();
                }
            } catch (final UnsupportedOperationException ex) {
                // If the entry iterator refuses remove, the keys are snapshotted and each is
                // removed through remove(key), firing beforeRemove and afterRemove.
                final Object[] arr = keySet().toArray();
                for (int i = 0; i < arr.length; i++)
                    remove(arr[i]);
            }
        } else {
            super.clear();
        }
        afterClear();
    }

    /**
     * Override this method to provide custom key {@link Set} which will be
     * provided in keySet() calls. Default implementation returns
     * super.keySet();
     *
     * @return return or construct new key {@link Set} for keySet().
     */
    protected Set getWrappedKeySet() {
        return super.keySet();
    }

    @Override
    public Set keySet() {
        // keySet, values and entrySet each delegate to an overridable getter, so a subclass can
        // return observing views.
        return getWrappedKeySet();
    }

    protected Collection getWrappedValues() {
        return super.values();
    }

    @Override
    public Collection values() {
        return getWrappedValues();
    }

    protected Set getWrappedEntrySet() {
        return super.entrySet();
    }

    @Override
    public Set entrySet() {
        return getWrappedEntrySet();
    }
}
