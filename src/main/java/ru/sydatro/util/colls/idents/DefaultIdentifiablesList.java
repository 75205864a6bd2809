/*
 * Default list implementation that stores identifiables in a List for row order and in a Map from
 * each identifiable to its Integer row. Every add or remove fires a will notice, changes the list,
 * re-sorts it if a comparator is set, rebuilds the row map from scratch, and then fires a done
 * notice. All public accessors and mutators synchronize on this instance.
 */
package ru.sydatro.util.colls.idents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultIdentifiablesList extends AbstractIdentifiablesList {

    /**
     * Sentinel compared by identity in resortList; when it is the comparator, elements are sorted
     * by their natural ordering and this compare is never called.
     */
    private static final Comparator SELF_COMPARABLE_LIST = new Comparator() {
        public int compare(Object o1, Object o2) {
            return 0;
        }
    };

    private final List list;
    /**
     * Keys are the identifiables and values are their Integer row indexes; the key set also serves
     * as the membership set.
     */
    private final Map map;
    private final Comparator listComparator;

    public DefaultIdentifiablesList() {
        this(new ArrayList(), new HashMap(), null);
    }

    /**
     * The given list and map are stored as passed and are cleared by done. A null comparator
     * leaves rows unsorted.
     */
    public DefaultIdentifiablesList(final List list2Store,
                                    final Map map2Store, final Comparator listComparator) {
        super();
        this.list = list2Store;
        this.map = map2Store;
        this.listComparator = listComparator;
    }

    public synchronized void done() {
        super.done();
        list.clear();
        map.clear();
    }

    public synchronized int getRowCount() {
        return list.size();
    }

    public synchronized Identifiable getIdentifiableAtRow(final int rowIndex) {
        return (Identifiable)list.get(rowIndex);
    }

    /**
     * With no comparator, order is whatever the mutator produced. For adds, that means the
     * existing rows followed by the new ones in HashSet iteration order.
     */
    protected void resortList() {
        if (listComparator == null) {
            ;
        } else if (listComparator == SELF_COMPARABLE_LIST) {
            Collections.sort(list);
        } else {
            Collections.sort(list, listComparator);
        }
    }

    public synchronized Integer getRow4Identifiable(final Identifiable i) {
        return (Integer)map.get(i);
    }

    public synchronized Map getRows4Identifiables(final Set identifiables) {
        Map ret = new HashMap(identifiables.size());
        Iterator it = identifiables.iterator();
        while (it.hasNext()) {
            Identifiable i = (Identifiable)it.next();
            Integer row = (Integer)map.get(i);
            if (row!=null) {
                ret.put(i, row);
            }
        }
        return ret;
    }

    public synchronized void addIdentifiables(final Set identifiables) {
        // Members already present, equal by ID, are dropped. For example, if the list holds IDs 1
        // and 2, adding IDs 2 and 3 adds only 3, and if nothing is new, no event fires.
        Set ids2Add = new HashSet(identifiables);
        ids2Add.removeAll(map.keySet());
        if (!ids2Add.isEmpty()) {
            fireOperation(true, true, ids2Add);
            list.addAll(ids2Add);
            resortList();
            // Sorting can shift every existing row, so the whole index map is rebuilt rather than
            // patched.
            map.clear();
            map.putAll(Identifiables.getRowsMap(list));
            fireOperation(false, true, ids2Add);
        }
    }

    public synchronized Set remIdentifiables(final Set identifiableIDs) {
        // Removal works on a copy of the keys. The list is then rebuilt from the surviving set, so
        // without a comparator the row order becomes HashSet order.
        Set newSet = new HashSet(map.keySet());
        Set removed = Identifiables.removeIdentifiablesFromSetByIDs(newSet, identifiableIDs);
        if (!removed.isEmpty()) {
            fireOperation(true, false, removed);
            list.clear();
            list.addAll(newSet);
            resortList();
            map.clear();
            map.putAll(Identifiables.getRowsMap(list));
            fireOperation(false, false, removed);
        }
        // Returns the removed identifiables, or Collections.EMPTY_SET when no ID matched, in which
        // case no events are fired.
        return removed;
    }

    /**
     * Keyed by getIdentID rather than by the identifiable, and returns the shared immutable
     * EMPTY_MAP when the list is empty.
     */
    public synchronized Map getAllAsMap() {
        if (list.isEmpty()) {
            return Collections.EMPTY_MAP;
        } else {
            Map ret = new HashMap(list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Identifiable ident = (Identifiable)it.next();
                ret.put(ident.getIdentID(), ident);
            }
            return ret;
        }
    }

    public synchronized Set getAllAsSet() {
        // The result is a read-only view over the map's keys, so it reflects later adds and
        // removes instead of being a snapshot.
        return Collections.unmodifiableSet(map.keySet());
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("->").append(getAllAsSet());
        return sb.toString();
    }
}
