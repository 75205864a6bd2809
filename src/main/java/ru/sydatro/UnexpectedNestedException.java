/*
 * Unchecked exception that always carries a nested cause and prints it in full: the cause's
 * description, the target of an InvocationTargetException, and the cause's stack trace. Static
 * helpers avoid wrapping one nested exception in another and walk a chain of such wrappers down to
 * the first real cause.
 */
package ru.sydatro;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

public class UnexpectedNestedException extends UnexpectedException {

   public UnexpectedNestedException(Object raiser, String reason, Throwable nested) {
      super(raiser, reason, nested);
   }

   /**
    * @deprecated use getCause
    */
   @Deprecated
   public Throwable getNested() {
      return getCause();
   }

   @Override
   public String toString() {
      StringWriter sw = new StringWriter();
      if (getCause() != null) {
         getCause().printStackTrace(new PrintWriter(sw));
      }
      // When there is no cause, toStringNested returns null and the stack-trace part is empty, so
      // the text ends with ", NESTED: null at:".
      return super.toString() + ", NESTED: " + toStringNested() + " at:\n" + sw.toString();
   }

   private String toStringNested() {
      if (getCause() != null) {
         StringBuilder ret = new StringBuilder(getCause().toString());
         if (getCause() instanceof InvocationTargetException) {
            ret.append(", target=").append(((InvocationTargetException) getCause()).getTargetException());
         }
         return ret.toString();
      }
      return null;
   }

   /**
    * An existing UnexpectedNestedException is returned unchanged, and the given raiser and reason
    * are dropped; anything else, including null, is wrapped in a new one.
    */
   public static UnexpectedNestedException generateFromAndAvoidSuch(Object raiser, String reason, Throwable nested) {
      if (nested instanceof UnexpectedNestedException) {
         return (UnexpectedNestedException) nested;
      } else {
         return new UnexpectedNestedException(raiser, reason, nested);
      }
   }

   public Throwable unnest() {
      // Starts from the cause, so an instance with no cause returns null.
      return unnest(getCause());
   }

   /**
    * Follows causes while they are UnexpectedNestedException. E.g. N1 caused by N2 caused by an
    * IOException gives the IOException. A wrapper whose cause is null is returned itself.
    */
   public static Throwable unnest(Throwable tr) {
      while (tr instanceof UnexpectedNestedException) {
         Throwable tr1 = ((UnexpectedNestedException) tr).getCause();
         if (tr1 == null) {
            break;
         } else {
            tr = tr1;
         }
      }
      return tr;
   }

}
