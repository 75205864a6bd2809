/*
 * One group of settings: it supplies its own description and reads or writes values keyed by a
 * setting description.
 */
package ru.sydatro.util.sets;

public interface ISettingsGroup 
{

  public static final ISettingsGroup EMPTY_ARRAY[] = new ISettingsGroup[0];

  public abstract ISettingsGroupDesc getSetsGroupDesc();

  public abstract Object get(SettingDescription setDesc); 
  public abstract void set(SettingDescription setDesc, Object value);
}
