/*
 * Pass-through Map: each call goes to the map given to the constructor, so the wrapper holds no
 * entries of its own and every change lands in that map.
 */
package ru.sydatro.util.colls.wrap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map forwarding every call to the wrapped map.
 */
public class MapWrapperSupport implements Map {

    private final Map wrapped;

    public MapWrapperSupport(final Map wrapped) {
        this.wrapped = wrapped;
    }

    public int size() { return wrapped.size(); }
    public boolean isEmpty() { return wrapped.isEmpty(); }
    public boolean containsKey(Object key) { return wrapped.containsKey(key); }
    public boolean containsValue(Object value) { return wrapped.containsValue(value); }
    public Object get(Object key) { return wrapped.get(key); }
    public Object put(Object key, Object value) { return wrapped.put(key, value); }
    public Object remove(Object key) { return wrapped.remove(key); }
    public void putAll(Map t) { wrapped.putAll(t); }
    public void clear() { wrapped.clear(); }
    /**
     * The key set, values and entry set are the wrapped map's views, so changes made through them
     * bypass this wrapper's put and remove.
     */
    public Set keySet() { return wrapped.keySet(); }
    public Collection values() { return wrapped.values(); }
    public Set entrySet() { return wrapped.entrySet(); }
    /**
     * The identity check comes first; any other object is compared by the wrapped map.
     */
    public boolean equals(Object o) { return o == this || wrapped.equals(o); }
    public int hashCode() { return wrapped.hashCode(); }
    public String toString() { return wrapped.toString(); }
}
