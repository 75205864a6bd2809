/*
 * Unchecked signal a listener throws to Center; Center unregisters it only when the message equals
 * REMOVE_ME.
 */
package ru.sydatro.event;

import ru.sydatro.UnexpectedNestedException;

public class ListenerException extends UnexpectedNestedException {

  public ListenerException(Object raiser, String reason, Throwable nested) {
    super(raiser, reason, nested);
  }

  public static final String DONT_REMOVE_ME = "dont remove me";
  public static final String REMOVE_ME = "remove me";

}
