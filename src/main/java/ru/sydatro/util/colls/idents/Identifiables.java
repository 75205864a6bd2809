/*
 * Static helpers for working with identifiables. They convert collections to ID sets and ID-keyed
 * maps, build row-index maps, remove elements whose IDs appear in a given set, and read rows from
 * an IdentifiablesList. Several helpers return the shared immutable Collections.EMPTY_MAP or
 * EMPTY_SET when the result is empty, so callers must not modify those results.
 */
package ru.sydatro.util.colls.idents;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import ru.sydatro.jext.ImmutableStore;

public abstract class Identifiables {

    /**
     * Every element must be an Identifiable. Elements with equal IDs collapse into one entry.
     */
    public static Set toIDsSet(final Collection indetifiablesSet) {
        HashSet ret = new HashSet(indetifiablesSet.size());
        Iterator i = indetifiablesSet.iterator();
        while (i.hasNext()) {
            ret.add(((Identifiable)i.next()).getIdentID());
        }
        return ret;
    }

    /**
     * If two elements share an ID, the one iterated later replaces the earlier one.
     */
    public static Map toIDObjMap(final Collection indetifiablesSet) {
        Map ret = new HashMap(indetifiablesSet.size());
        for (Iterator it = indetifiablesSet.iterator(); it.hasNext();) {
            Identifiable i = (Identifiable)it.next();
            ret.put(i.getIdentID(), i);
        }
        return ret;
    }

    public static Map toKeyIDObjMap(final Map mapKeyedByIdentifiables) {
        Map ret = new HashMap(mapKeyedByIdentifiables.size());
        for (Iterator it = mapKeyedByIdentifiables.entrySet().iterator(); it.hasNext();) {
            Map.Entry ent = (Map.Entry)it.next();
            Identifiable key = (Identifiable)ent.getKey();
            ret.put(key.getIdentID(), ent.getValue());
        }
        return ret;
    }

    /**
     * Maps each element to its position. For example, the list [a, b, c] gives {a:0, b:1, c:2}. An
     * empty list yields the immutable EMPTY_MAP.
     */
    public static Map getRowsMap(final List list) {
        Map ret = new HashMap(list.size());
        int rowIndex = 0;
        for (Iterator it = list.iterator(); it.hasNext(); rowIndex++) {
            Identifiable o = (Identifiable)it.next();
            ret.put(o, ImmutableStore.getInteger(rowIndex));
        }
        return ret.isEmpty() ? Collections.EMPTY_MAP : ret;
    }

    /**
     * Removes matching entries from the argument itself through the entry iterator, and returns
     * the removed keys or EMPTY_SET.
     */
    public static Set removeIdentifiablesFromMapByIDs(final Map map2Clean, final Set identifiableIDs) {
        Set removed = new HashSet(identifiableIDs.size());
        Iterator it = map2Clean.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry ent = (Map.Entry)it.next();
            Identifiable i = (Identifiable)ent.getKey();
            if (identifiableIDs.contains(i.getIdentID())) {
                removed.add(i);
                it.remove();
            }
        }
        return removed.isEmpty() ? Collections.EMPTY_SET : removed;
    }

    /**
     * Mutates set2Clean in place. For example, the set {id1, id2, id3} with IDs {2, 5} leaves
     * {id1, id3} and returns {id2}. When nothing matches, it returns EMPTY_SET.
     */
    public static Set removeIdentifiablesFromSetByIDs(final Set set2Clean, final Set identifiableIDs) {
        Set removed = new HashSet(identifiableIDs.size());
        Iterator it = set2Clean.iterator();
        while (it.hasNext()) {
            Identifiable i = (Identifiable)it.next();
            if (identifiableIDs.contains(i.getIdentID())) {
                removed.add(i);
                it.remove();
            }
        }
        return removed.isEmpty() ? Collections.EMPTY_SET : removed;
    }

    /**
     * Returns null for a null or empty set. Otherwise it inspects only the first element the
     * iterator yields, so a mixed set may answer either way.
     */
    public static Boolean isSetOfIdentifiables(final Set set) {
        if (set==null || set.isEmpty()) {
            return null;
        } else {
            Object f = set.iterator().next();
            return f instanceof Identifiable ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * Makes the list hold exactly the given identifiables. The difference is computed under the
     * list's monitor, then removal by ID and addition happen outside it. For example, a list
     * holding IDs 1 and 2 given a target of 2 and 3 removes 1 and then adds 3.
     */
    public static void setIdentifiables2List(final Set identifiables, final IdentifiablesList list) {
        final Set idents2Add, idents2Rem;
        synchronized (list) {
            Set listIdents = list.getAllAsSet();
            idents2Add = new HashSet(identifiables);
            idents2Add.removeAll(listIdents);
            idents2Rem = new HashSet(Identifiables.toIDsSet(listIdents));
            idents2Rem.removeAll(Identifiables.toIDsSet(identifiables));
        }
        list.remIdentifiables(idents2Rem);
        list.addIdentifiables(idents2Add);
    }

    /**
     * Goes through getRows4Identifiables with a singleton set and returns -1 when the identifiable
     * is absent.
     */
    public static int getRow4Identifiable(final IdentifiablesList list, final Identifiable i) {
        Map rows = list.getRows4Identifiables(Collections.singleton(i));
        if (rows.isEmpty()) {
            return -1;
        } else {
            return ((Integer)rows.values().iterator().next()).intValue();
        }
    }

    /**
     * Rows at or beyond the current row count are skipped. The TreeMap returns the found
     * identifiables in ascending row order.
     */
    public static Map getIdentifiablesAtRows(final IdentifiablesList list, final Set rowNums) {
        SortedMap ret = new TreeMap();
        int rowsInList = list.getRowCount();
        for (Iterator it = rowNums.iterator(); it.hasNext();) {
            Integer row = (Integer)it.next();
            if (row.intValue()<rowsInList) {
                ret.put(row, list.getIdentifiableAtRow(row.intValue()));
            }
        }
        return ret;
    }

    /**
     * Each index must be a valid row of the list. Duplicate indexes, or rows holding equal
     * identifiables, give one set element.
     */
    public static Set getIdentifiablesAtRowsAsSet(final IdentifiablesList list, final int [] rowNums)
    {
        HashSet ret = new HashSet(rowNums.length);
        for (int i=0; i<rowNums.length; i++) {
            ret.add(list.getIdentifiableAtRow(rowNums[i]));
        }
        return ret;
    }

    /**
     * Private constructor, so the class serves only as a holder of static methods.
     */
    private Identifiables(){
        super();
    }
}
