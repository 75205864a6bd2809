/*
 * Collects throwables into a list created on the first add, and turns them into one exception on
 * request. getCollection builds an inner exception whose message carries the count and whose
 * toString lists every collected throwable. getAsNested and throwAsNested wrap that exception as
 * the cause of an UnexpectedNestedException. Before the first add, these return null or do
 * nothing.
 */
package ru.sydatro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExceptionsAccumulator implements Serializable {


   /**
    * Stays null until the first add, so null means nothing was collected; hasCollection relies on
    * exactly that.
    */
   private List accum;
   public void add(Throwable ex) {
      if(accum==null) accum = new ArrayList();
      accum.add(ex);
   }

   public boolean hasCollection() {
      return accum != null;
   }

   public Exception getCollection() {
      return hasCollection()?new ExceptionsCollection(accum.size()):null;
   }

   public UnexpectedNestedException getAsNested(Object raiser, String reason) {
      return hasCollection()?new UnexpectedNestedException(raiser,reason,getCollection()):null;
   }

   public void throwAsNested(Object raiser, String reason) {
      if(hasCollection()) throw getAsNested(raiser,reason);
   }

   private class ExceptionsCollection extends Exception {

      public ExceptionsCollection(int size) {
         super("Collection of exceptions, total number of exceptions is "+size+'.');
      }

      /**
       * Reads the outer list at call time, so throwables added after this exception was built also
       * appear; numbering starts at 1, e.g. two entries give lines "number 1:..." and "number
       * 2:...".
       */
      public String toString() {
         StringBuilder sb = new StringBuilder();
         int i = 0;
         Iterator it = accum.iterator();
         while(it.hasNext()) {
            Throwable t = (Throwable)it.next();
            sb.append("number " + (++i) + ":").append(t.toString()).append('\n');
         }
         return sb.toString();
      }
   }

}
