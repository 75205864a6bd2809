package ru.sydatro.util.colls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class is intended for get easy access for collection contents.
 */
public abstract class CollsUtils {

   	/**
  	 * Check that every element of c1 is present (by identity) in c2
  	 */
  	public static boolean isFirstContainsSecond(final Collection c1, final Collection c2) {
  		// Elements are compared by identity, taking up to n*m steps. An empty c1 gives true.
  		for (Iterator it1 = c1.iterator(); it1.hasNext();) {
        final Object o1 = it1.next();
        boolean found = false;
        for (Iterator it2 = c2.iterator(); it2.hasNext();) {
          final Object o2 = it2.next();
          if (o2 == o1) {
            found = true;
            break;
          }
        }
        if (! found)
          return false;
       }
      return true;
  	}

  	/**
  	 * From "1,2, ,3, sdf, , , " extract {1,2,3}
  	 */
  	public static List<Integer> parseListOfIntegers(final String intrgersSepByComma) {
  		if (intrgersSepByComma == null || intrgersSepByComma.length() == 0)
  			return Collections.EMPTY_LIST;
  		final List<Integer> ret = new ArrayList<Integer>();
			for (StringTokenizer st = new StringTokenizer(intrgersSepByComma, ","); st.hasMoreTokens(); ) {
				final String ct = st.nextToken().trim();
				// Tokens that do not parse as integers, including blanks, give null and are
				// skipped.
				final Integer val = MapUtils.parseInteger(ct);
				if (val != null)
					ret.add(val);
			}
			return ret.isEmpty()  ?  Collections.EMPTY_LIST  :  ret;
  	}

  	public static String coll2String(final Collection c) {
  		final StringBuilder sb = new StringBuilder(c.size()*8);
  		for (Iterator it = c.iterator(); it.hasNext(); ) {
  			final Object o = it.next();
  			// The separator depends on buffer length, so if the first elements print as empty
  			// text, the next one gets no leading separator.
  			if (sb.length() > 0)
  				sb.append(", ");
  			sb.append(o);
  		}
  		return sb.toString();
  	}

  	/**
  	 * Split source collection into chunks startts with 0 and ends by maxSize - in all cases, but last chunk, the last one
  	 * can have length from 1..maxSize
  	 * @param coll source collection to be split
  	 * @param maxSize restriction
  	 * @return array of arrays
  	 */
  	public static Object[][] splitCollection(final Collection coll, final int maxSize) {
  		final int collSize = coll.size();
  		// maxSize must be positive, since zero throws ArithmeticException. Example: 10 elements
  		// with maxSize 4 give 3 parts of 4, 4 and 2.
  		int partsCount = collSize/maxSize;
  		final int remLen = collSize%maxSize;
  		if (remLen != 0)
  			partsCount += 1;
  		final Object allArr = coll.toArray();
      // An empty collection gives a zero-length array.
      final Object[][] ret = new Object[partsCount][];
      int sPos = 0;
      for(int i = 0; i < partsCount; i++) {
        final int len = remLen == 0 || i + 1 < partsCount  ?  maxSize  :  remLen;
        ret[i] = new Object[len];
        System.arraycopy(allArr, i*maxSize, ret[i],  0, len);
      }
      return ret;
  	}

    public static Map collection2Map(final Collection coll) {
    	final Map ret = new HashMap(coll.size());
			for (Iterator it = coll.iterator(); it.hasNext();) {
				final Object o = it.next();
				// Each element maps to itself. For equal elements the first one stays as key and
				// the last one as value.
				ret.put(o, o);
			}
    	return ret;
    }

    public static Set collectAll2Set(final Collection collectionOfCollections) {
    	final Set ret = new HashSet(collectionOfCollections.size()*2);
			for (Iterator it = collectionOfCollections.iterator(); it.hasNext();) {
				// Every element must be a Collection, or a ClassCastException is thrown.
				final Collection coll = (Collection)it.next();
				ret.addAll(coll);
			}
    	return ret;
    }

    /**
     * Return diff between old and new collection in array size 2: deleted from old, added to new
     * @return Set[deleted, added]
     */
    public static Set[] getDiff(final Collection oldColl, final Collection newColl) {
      final HashSet[] ret = new HashSet[2];
      final HashSet intersect = new HashSet(oldColl);
      final HashSet removed = ret[0] = (HashSet)intersect.clone();
      // Example: old {1,2,3} and new {2,3,4} give intersection {2,3}, deleted {1} and added {4}.
      // Equality is by equals and hashCode.
      intersect.retainAll(newColl);
      removed.removeAll(intersect);
      final Set fresh = ret[1] = new HashSet(newColl);
      fresh.removeAll(intersect);
      return ret;
    }

    public static void main(String[] args) {
      List l = parseListOfIntegers("1");
      System.out.println("l="+l);
    }

    private CollsUtils() {
    }
}
