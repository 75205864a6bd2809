/*
 * Contract for an object that names itself for settings lookup, exposes its settings groups, and
 * is told when all of them are set.
 */
package ru.sydatro.util.sets;

public interface IObjectWithSettings 
{

  public static final ISettingsGroup EMPTY_GROUP_ARRAY[] = new ISettingsGroup[0];

  public abstract String getSettingsName();

  public abstract ISettingsGroup[] getSettings();

  public abstract void notifyAllSettingsDefined();

}
