/*
 * Combines filters with a logical AND: an object passes only if every member filter accepts it.
 * The list registers itself as a listener on each member. Adding or removing a member, or a change
 * in any member, is then passed on as a change event to the list's own listeners.
 */
package ru.sydatro.util.flt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ObjectsFilterList extends AbstractObjectsFilter
        implements ObjectsFilter.Listener {

    protected final List filters = new ArrayList();

    public ObjectsFilterList() {
        // Delegates with an empty collection, which gives a list that accepts every object.
        this(Collections.EMPTY_LIST);
    }

    public ObjectsFilterList(Collection filters) {
        addObjectsFilters(filters);
    }

    /**
     * Each element must be an ObjectsFilter or the cast throws ClassCastException; each filter
     * that is actually added fires its own change event.
     */
    public final void addObjectsFilters(Collection newFilters) {
        Iterator it = newFilters.iterator();
        while (it.hasNext()) {
            ObjectsFilter f = (ObjectsFilter) it.next();
            addObjectsFilter(f);
        }
    }

    /**
     * A filter already present (by equals) is refused and false is returned, so the list never
     * subscribes twice to the same member.
     */
    public final boolean addObjectsFilter(ObjectsFilter f) {
        if (!filters.contains(f)) {
            filters.add(f);
            f.addObjectsFilterListener(this);
            fireObjectsFilterChanged();
            return true;
        } else {
            return false;
        }
    }

    public final boolean removeObjectsFilter(ObjectsFilter f) {
        // Unsubscribing and the change event happen only when the filter was actually in the list.
        if (filters.remove(f)) {
            f.removeObjectsFilterListener(this);
            fireObjectsFilterChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops at the first filter that rejects the object; an empty list accepts everything,
     * including null.
     */
    public boolean isObjectAcceptable(Object o) {
        Iterator it = filters.iterator();
        while (it.hasNext()) {
            ObjectsFilter f = (ObjectsFilter) it.next();
            if (!f.isObjectAcceptable(o)) {
                return false;
            }
        }
        return true;
    }

    public void notifyFilterChanged(ObjectsFilter filter) {
        fireObjectsFilterChanged();
    }

}
