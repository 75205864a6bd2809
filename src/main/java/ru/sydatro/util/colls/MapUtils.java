/*
 * Helpers for parsing, printing and slicing maps. They parse integers and "k=v,k=v" text into
 * Integer maps, swap keys with values, and extract sub-maps by a key set. They also fill a result
 * from a cache, loading missing keys through a factory. getCachedObjects relies on getSubMap,
 * which chooses between probing each key and copying then trimming the whole map. Several helpers
 * return the shared immutable Collections.EMPTY_MAP for empty results, so callers must not modify
 * those.
 */
package ru.sydatro.util.colls;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import ru.sydatro.jext.ImmutableStore;

public abstract class MapUtils {

  private MapUtils() {
  }

  /**
   * Any parse failure, including null or non-numeric text, yields null instead of an exception.
   */
  public static Integer parseInteger(final String s) {
    try {
      return ImmutableStore.getInteger(new Integer(s));
    } catch(final Exception ex) {
    }
    return null;
  }

  public static Map parseMapOfIntegers(final String mapOfIntegers) {
    // The shortest usable input, such as "1=2", has three characters.
    if (mapOfIntegers == null || mapOfIntegers.length() < 3)
      return Collections.EMPTY_MAP;
    // Delimiters are returned as tokens so "=" and "," drive the parse; a null cKey means a key is
    // expected next.
    final StringTokenizer st = new StringTokenizer(mapOfIntegers, "=,", true);
    final Map ret = new HashMap();
    Integer cKey = null;
    // Trace "1=2,x=3": key 1, "=", value 2 stored, ",", then "x" fails as a key and the loop
    // breaks, giving {1=2}; an unparsable token or a stray "=" ends parsing with what was
    // collected.
    while(st.hasMoreTokens()) {
      final String ct = st.nextToken();
      if (ct.equals("=")) {
        if (cKey != null)
          continue;
      } else if (ct.equals(","))
        continue;
      else if (cKey == null) {
        if ((cKey = parseInteger(ct)) != null)
          continue;
      } else {
        final Integer val = parseInteger(ct);
        if (val != null) {
          ret.put(cKey, val);
          cKey = null;
          continue;
        }
      }
      break;
    }
    return ret.isEmpty()  ?  Collections.EMPTY_MAP  :  ret;
  }

  public static String map2String(final Map m) {
    final StringBuilder sb = new StringBuilder(m.size()*8);
    for(Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
      final Map.Entry ent = (Map.Entry)it.next();
      if (sb.length() > 0)
        sb.append(',');
      sb.append(ent.getKey()).append('=').append(ent.getValue());
    }
    return sb.toString();
  }

 	/**
	 * Returns objects for ids from the cache, loading missing ones via fact and putting them into the cache
	 * @param cache HashMap!
	 */
  public static Map getCachedObjects(final Map cache, final Set ids, final ObjectsFactory fact) {
		// Cache hits come first; the factory is called only when some ids are missing.
		final Map ret = getSubMap(cache, ids);
		if (ret.size() < ids.size()) {
			// Works on a copy so removeAll leaves the caller's id set unchanged.
			final HashSet ids2Load = ids instanceof HashSet  ?  (HashSet)((HashSet)ids).clone()  :  new HashSet(ids);
			ids2Load.removeAll(ret.keySet());
			final Map loaded = fact.loadObjects(ids2Load);
			ret.putAll(loaded);
			// Loaded objects go into both the result and the cache, so later calls find them.
			cache.putAll(loaded);
		}
		return ret;
	}

  /**
   * Replace all empty Set entries by constant EMPTY_SET
   */
  public static void comactMapOfSets(final Map m) {
		for(final Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
			final Map.Entry ent = (Map.Entry)it.next();
			final Set s = (Set)ent.getValue();
			// Empty sets are swapped for the shared immutable constant in place through the entry.
			if (s.isEmpty())
				ent.setValue(Collections.EMPTY_SET);
		}
	}

  /**
   * @return map which created by that swapping values->keys
   * @throws IllegalArgumentException if at least 2 different keys has same value in source Map
   */
  public static Map getTranslatedMap(final Map srcMap) {
  	final Map ret = new HashMap(srcMap.size());
  	for(final Iterator it = srcMap.entrySet().iterator(); it.hasNext(); ) {
  		final Map.Entry ent = (Map.Entry)it.next();
  		// put returns the key previously stored under this value, so a non-null return means two
  		// keys share the value.
  		final Object oldVal = ret.put(ent.getValue(), ent.getKey());
  		if (oldVal != null)
  			throw new IllegalArgumentException("Map can not be translated because it has dublicates in values, for example: "+oldVal+", keyed by "+ent.getKey());
  	}
  	return ret;
  }

  /**
   * Probes each requested key; absent keys and keys mapped to null are left out.
   */
  public static Map getSmallSubMap(final Map srcMap, final Set keys) {
  	final Map ret = new HashMap(keys.size());
  	for (Iterator it = keys.iterator(); it.hasNext(); ) {
  		final Object key = it.next();
  		final Object val = srcMap.get(key);
  		if (val != null)
  			ret.put(key, val);
  	}
  	return ret;
  }

  public static Map getLargeSubMap(final Map srcMap, final Set keys) {
  	// Copies the whole source, then keeps only the given keys through the keySet view.
  	final HashMap ret = srcMap instanceof HashMap ? (HashMap)((HashMap)
				srcMap).clone() : new HashMap(srcMap);
        ret.keySet().retainAll(keys);
  	return ret;
  }

	public static Map getSubMap(final Map srcMap, final Set keys, final float sizeFactor) {
      // With 100 entries and 10 keys the ratio 10 exceeds the factor 4, so keys are probed; with
      // 20 entries and 10 keys the ratio is 2, so the map is copied and trimmed.
      return (float)srcMap.size()/keys.size() > sizeFactor ? getSmallSubMap(srcMap, keys) : getLargeSubMap(srcMap, keys);
	}

	/**
	 * @return sub map including only specified keys
	 */
	public static Map getSubMap(final Map srcMap, final Set keys) {
		// Also keeps the division in the ratio from using a zero key count.
		if (keys.isEmpty())
			return Collections.EMPTY_MAP;
		return getSubMap(srcMap, keys, 4.0f);
	}

	/**
	 * Put value4AbsentKey for keys absent in the map, if the map has fewer entries than keys
	 */
	public static void ensureAllKeysInMapExist(final Map map, final Set keys, final Object value4AbsentKey) {
		// Runs only when the map has fewer entries than keys; a map with as many entries as keys
		// is left unchanged even if some keys are absent.
		if (map.size() < keys.size()) {
			final Set notLoaded = keys instanceof HashSet ? (HashSet)((HashSet) keys)
					.clone() : new HashSet(keys);
			notLoaded.removeAll(map.keySet());
			for (final Iterator it = notLoaded.iterator(); it.hasNext(); )
				map.put(it.next(), value4AbsentKey);
		}
	}

	public static interface ObjectsFactory {

		public Map loadObjects(final Set ids);

	}

}
