/*
 * Settings group that serves as its own description, inheriting reflection-based naming from
 * ReflectSettingsGroupDesc; subclasses supply get and set.
 */
package ru.sydatro.util.sets;

 abstract public class ReflectSettingsGroup extends ReflectSettingsGroupDesc implements ISettingsGroup 
{

  public ISettingsGroupDesc getSetsGroupDesc()
  {
    return this;
  }

  public abstract Object get(SettingDescription setDesc);

  public abstract void set(SettingDescription setDesc, Object value);
}
