/*
 * Builds lazy nested-loop joins of two collections. joinSets returns an iterator that walks each
 * pair (element of set1, element of set2) in order. For each pair it asks a JoinObjectManager
 * whether the pair may join and, if so, asks a JoinObjectCreator for the result. The iterator
 * keeps the next result ready, computed in its initializer and again after each next(), so hasNext
 * only checks it. cartesianJoinSets wraps this with a manager that accepts every pair.
 */
package ru.sydatro.util.colls;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class is intended for making join of two sets into new created collections
 */
public abstract class CollectionsJoiner {

  private CollectionsJoiner() {
    super();
  }

  /**
   * Lazily joins elements of two collections.
   * The algorithm work with great load (up to n*m loop cycles)
   */
  public static Iterator joinSets(final Collection set1, final Collection set2, final JoinObjectCreator joinObjectCreator,
      final JoinObjectManager joinMgr)
  {
    // Returning early on empty input also guarantees that set1It.next() in the field initializer
    // below has an element.
    if (set1.isEmpty() || set2.isEmpty())
      return Collections.EMPTY_SET.iterator();
    return new Iterator() {

          private final Iterator set1It = set1.iterator();
          private Iterator set2It = set2.iterator();
          // Current outer element; set2It is reopened for each new one, so set2 is rescanned once
          // per set1 element.
          private Object currSet1Val = set1It.next();
          private Object nextJoinObject;

          {
            // Prefetches the first result so hasNext is correct before any call to next.
            goNextJoinObject();
          }

          private final void tryCreateJoin(final Object o1, final Object o2) {
            // A null from the creator is treated like a rejected pair, so the loop in
            // goNextJoinObject skips it.
            nextJoinObject = (joinMgr.isJoinEnabled(o1, o2)  ?  joinObjectCreator.createJoinObject(o1, o2)  :  null);
          }

          private synchronized void goNextJoinObject() {
            nextJoinObject = null;
            // Runs until a non-null result is found or both iterators are exhausted; in the latter
            // case nextJoinObject stays null, which hasNext reports as the end.
            do {
              if (set2It.hasNext())
                tryCreateJoin(currSet1Val, set2It.next());
              else if (set1It.hasNext()) {
                currSet1Val = set1It.next();
                set2It = set2.iterator();
                // The loop goes on and rescans set2 for the new set1 element.
                continue;
              } else
                return;
            } while(nextJoinObject == null);
          }

          public boolean hasNext() {
            return nextJoinObject != null;
          }

          // The finally block advances after the return value is taken; for set1 {a,b} and set2
          // {x} the results are (a,x) and then (b,x).
          public Object next() {
            try {
              if (nextJoinObject == null)
                throw new NoSuchElementException("all elements have been iterated");
              return nextJoinObject;
            } finally {
              goNextJoinObject();
            }
          }

          public void remove() {
            throw new UnsupportedOperationException("not allowed!");
          }

        };
  }

  public static interface JoinObjectManager {

		public boolean isJoinEnabled(Object o1, Object o2);

	};

	public static final JoinObjectManager CARTESIAN_JOIN_MANAGER = new JoinObjectManager() {

			public boolean isJoinEnabled(Object o1, Object o2)
			{
				return true;
			}

		};;

	public static interface JoinObjectCreator {

		public Object createJoinObject(Object obj1, Object obj2);

	};

  public static Collection cartesianJoinSets(final Collection set1, final Collection set2, final JoinObjectCreator joinObjectCreator)
  {
		if (set1.isEmpty() || set2.isEmpty())
			return Collections.EMPTY_SET;
    return new AbstractCollection() {

        @Override
				public int size()
				{
					// Counts pairs without iterating: 3 and 4 elements give 12.
					return set1.size()*set2.size();
				}

				public Iterator iterator()
				{
					return joinSets(set1, set2, joinObjectCreator, CARTESIAN_JOIN_MANAGER);
				}

      };
  }

}
