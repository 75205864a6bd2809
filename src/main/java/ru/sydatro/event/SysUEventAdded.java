/*
 * Notice a Center sends to a listener right after registering it.
 */
package ru.sydatro.event;

public class SysUEventAdded extends SysUEvent {

  public static final String ADDED = "added";

  public SysUEventAdded(Center sender) {
    super(sender, ADDED);
  }

}
