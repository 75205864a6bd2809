/*
 * Settings contract for objects whose groups can grow: registered listeners hear of each added
 * group, with the owning object and the new group.
 */
package ru.sydatro.util.sets;

import java.util.EventListener;

public interface IObjectWithSettingsMutable extends IObjectWithSettings 
{

  public abstract void addSettingsGroupListener(Listener listener);
  public abstract void removeSettingsGroupListener(Listener listener);

  public static interface Listener extends EventListener
  {

    public abstract void notifySettingsGroupAdded(IObjectWithSettingsMutable obj, ISettingsGroup settingsGroup);
  }
}
