/*
 * Notice a Center sends to a listener right after unregistering it.
 */
package ru.sydatro.event;

public class SysUEventRemoved extends SysUEvent {

  public static final String REMOVED = "removed";

  public SysUEventRemoved(Center sender) {
    super(sender, REMOVED);
  }

}
