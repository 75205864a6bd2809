/*
 * Destination that records one setting value under an object name and a group name.
 */
package ru.sydatro.util.sets;

public interface ISettingsStore 
{

  public abstract void setValue(String objName, String groupName, SettingDescription setDesc, Object value);
}
