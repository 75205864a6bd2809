/*
 * Removal notice that also carries the throwable behind it.
 */
package ru.sydatro.event;

public class SysUEventRemovedByException extends SysUEventRemoved {

  public final Throwable ex;

  SysUEventRemovedByException(Center sender, Throwable _ex) {
    super(sender);
    ex = _ex;
  }

}
