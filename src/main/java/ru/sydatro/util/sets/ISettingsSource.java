/*
 * Source of setting values keyed by object name, group name and setting description; getValue may
 * throw NoSuchValueException.
 */
package ru.sydatro.util.sets;

public interface ISettingsSource 
{

  public abstract boolean hasValue(String objName, String groupName, SettingDescription setDesc);
  public abstract Object getValue(String objName, String groupName, SettingDescription setDesc)
        throws NoSuchValueException;
}
