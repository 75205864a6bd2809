/*
 * Group description derived from the runtime class. The group name is the class name, and the
 * setting descriptions come from ReflectSettingMethods. Results are cached per class name in a
 * static table shared by all instances.
 */
package ru.sydatro.util.sets;

import java.util.Hashtable;

 abstract public class ReflectSettingsGroupDesc implements ISettingsGroupDesc 
{

  public String getSettingsGroupName()
  {
    return ReflectSettingMethods.getName(getClass());
  }

  public SettingDescription[] getSettingsDescriptions()
  {
    Class c = getClass();
    // The cache is keyed by class name, so every instance of the same class gets the same array
    // after the first call.
    SettingDescription[] ret = (SettingDescription[])analyzed.get(c.getName());
    if(ret == null)
    {
      ret = ReflectSettingMethods.getDescriptions(c);
      analyzed.put(c.getName(), ret);
    }
    return ret;
  }

  /**
   * A comma follows every entry, including the last one.
   */
  public String toSettingsString()
  {
    SettingDescription descriptions[] = getSettingsDescriptions();
    StringBuilder sb = new StringBuilder("Settings for " + getSettingsGroupName() + " are: ");
    for(int i = 0; i < descriptions.length; i++)
      sb.append(descriptions[i].toString()).append(',');

    return sb.toString();
  }

  private static final Hashtable analyzed = new Hashtable();

}
