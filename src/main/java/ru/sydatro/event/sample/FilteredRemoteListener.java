/*
 * A listener window that registers with the remote center through a filter, so only every third
 * event reaches its text area. It overrides setLocalListener to set a non-null wrapper. The
 * parent's connect logic then registers that wrapper together with the local adapter.
 */
package ru.sydatro.event.sample;

import java.rmi.RemoteException;

import ru.sydatro.event.EventsFilterAdapter;
import ru.sydatro.event.IEventsFilter;
import ru.sydatro.event.IListener;
import ru.sydatro.event.ListenerRemoteAdapter;
import ru.sydatro.event.ListenerWEAdapter;
import ru.sydatro.event.UEvent;

public class FilteredRemoteListener extends SimpleRemoteListener{
  protected FilteredRemoteListener(String address) {
    super(address, "FilteredRemoteListener");
  }

  @Override
  protected void setLocalListener() throws RemoteException{
    localAdapter = new ListenerRemoteAdapter (new IListener(){
      public void acceptEvent(UEvent evt) {
        FilteredRemoteListener.this.println(evt.toString());
      }
    });
    // pass only every third event
    wrapper = new EventsFilterAdapter(
                    new ListenerWEAdapter(localAdapter, ListenerWEAdapter.ON_EXCEPTION_REMOVE_POLICY),
                    new EveryThirdFilter());
  }

  /**
   * Static, so that only the filter travels to the remote center, not this window.
   */
  private static class EveryThirdFilter implements IEventsFilter{
                      /**
                       * The counter lives in the filter instance, so it counts only the events
                       * this filter has seen.
                       */
                      int i=0;
                      public UEvent filterEvent(UEvent evt){
                        // Post-increment means calls 0, 3 and 6 pass the event, while calls 1, 2,
                        // 4 and 5 return null.
                        return ((i++)%3==0)? evt: null;
                      }
  }
}
