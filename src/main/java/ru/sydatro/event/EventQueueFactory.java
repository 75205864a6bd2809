/*
 * Makes new event queues of a single class kept in a static field shared by all callers,
 * SimpleEventQueue by default, so getNewQueue builds whichever class was set last.
 */
package ru.sydatro.event;

import ru.sydatro.UnexpectedException;
import ru.sydatro.UnexpectedNestedException;

public class EventQueueFactory {

  private static Class queueClass = SimpleEventQueue.class;

  /**
   * A class that does not implement IEventQueue is rejected and the previous class stays.
   */
  public void setQueueClass(Class _queueClass) {
    if (IEventQueue.class.isAssignableFrom(_queueClass)) {
      queueClass = _queueClass;
    } else {
      throw new UnexpectedException(
          "EventQueueFactory.setQueueClass()",
          "The class " + _queueClass.getName()
          + " can not implement the IEventQueue interface!");
    }
  }

  public static IEventQueue getNewQueue() {
    try {
      // Needs a public no-argument constructor; any failure is rethrown via
      // generateFromAndAvoidSuch.
      return (IEventQueue) queueClass.newInstance();
    } catch(Exception ex) {
      throw UnexpectedNestedException.generateFromAndAvoidSuch(
          "EventQueueFactory.getNewQueue()",
          "Execption occured while instantiating class "
          + queueClass.getName(),
          ex);
    }
  }

}
