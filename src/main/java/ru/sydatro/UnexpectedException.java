/*
 * Unchecked exception that records the object or text that raised it next to the reason. toString
 * appends that raiser. Custom serialization writes the raiser as a prefixed String instead of the
 * object itself.
 */
package ru.sydatro;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class UnexpectedException extends RuntimeException {

   protected final Object raiser;

   public UnexpectedException(Object raiser, String reason) {
      this(raiser, reason, null);
   }

   public UnexpectedException(Object raiser, String reason, Throwable cause) {
      super(reason, cause);
      this.raiser = raiser;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder(super.toString());
      if (raiser != null) {
         sb.append(";  raiser:");
         // A String raiser is printed as is; any other raiser is printed as its class name
         // followed by its own toString.
         if (raiser instanceof String) sb.append(raiser.toString());
         else sb.append(" " + raiser.getClass().getName() + ", value=" + raiser.toString());
      }
      return sb.toString();
   }

   private void writeObject(ObjectOutputStream out) throws IOException {
      ObjectOutputStream.PutField pf = out.putFields();
      // Only the raiser field is written, and it is written as text. A deserialized copy therefore
      // holds a String and takes the String branch in toString.
      pf.put("raiser","(REMOTE RAISER):"+raiser);
      out.writeFields();
   }
}
