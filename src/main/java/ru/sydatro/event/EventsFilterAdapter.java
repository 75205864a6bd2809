/*
 * Puts a filter in front of a listener: the wrapped listener gets the filtered event only when it
 * is not null, so a filter swallows an event by returning null.
 */
package ru.sydatro.event;

import java.io.Serializable;

public class EventsFilterAdapter implements Serializable, IListener, IEventsFilter {

  public final IListener wrapped;
  public final IEventsFilter filter;

  public EventsFilterAdapter(IListener _wrapped, IEventsFilter _filter) {
    wrapped = _wrapped;
    filter = _filter;
  }

  public UEvent filterEvent(UEvent evt) {
    return filter.filterEvent(evt);
  }

  public void acceptEvent(UEvent evt) {
    UEvent fevt;
    if ((fevt = filterEvent(evt)) != null) {
      wrapped.acceptEvent(fevt);
    }
  }

}
