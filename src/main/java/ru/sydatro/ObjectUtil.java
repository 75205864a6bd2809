/*
 * Static helpers for checking whether a value is known to be immutable and for making a reflective
 * copy of an object.
 */
package ru.sydatro;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ObjectUtil {

   public static boolean isImmutable(Object obj) {
      // Only Immutable implementors and the String, Number, Boolean, Character and Void types
      // count; null fails every instanceof and gives false.
      if (obj instanceof Immutable
            || obj instanceof String
            || obj instanceof Number
            || obj instanceof Boolean
            || obj instanceof Character
            || obj instanceof Void)
         return true;
      return false;
   }



   public static Object clone(Object obj) {
      Class c = obj.getClass();
      // Cloneable objects are copied through a public no-argument clone found by getMethod. A
      // class that keeps Object's protected clone fails that lookup, so the result is null.
      if(obj instanceof Cloneable) {
         try {
            Method m = c.getMethod("clone", null);
            return m.invoke(obj, null);
         } catch (Exception ex) {
            return null;
         }
      } else {
         try {
            // Other objects need a public constructor taking an instance of their own exact class.
            // Any reflective failure returns null, and a null obj throws at getClass.
            Constructor constr = c.getConstructor(c);
            return constr.newInstance(obj);
         } catch (Exception ex) {
            return null;
         }
      }
   }
}
