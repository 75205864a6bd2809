/*
 * Concrete event for application messages; the three-argument constructor keeps a supplied
 * timestamp, and the two-argument one stamps the current time.
 */
package ru.sydatro.event;

/**
 * <p>Title: EventServer</p>
 * <p>Description: Обычное пользовательское событие...</p>
 */

public class UserUEvent extends UEvent {

  public UserUEvent(Object sender, Object _message) {
    super(sender, _message);
  }
  
  public UserUEvent(long _timeStamp, Object sender, Object _message) {
    super(_timeStamp, sender, _message);
  }

}
