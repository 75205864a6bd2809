/*
 * Serializable description of a settings group, giving the group's name and the descriptions of
 * its settings.
 */
package ru.sydatro.util.sets;

import java.io.Serializable;

public interface ISettingsGroupDesc extends Serializable 
{

  public abstract String getSettingsGroupName();
  public abstract SettingDescription[] getSettingsDescriptions();
}
