/*
 * Copies setting values into an ISettingsStore in two ways. reflectDefaults writes each setting's
 * default value for the nested group classes of the given classes, keyed by the outer class name.
 * pullCurrent writes each object's current values, keyed by the object's settings name. The array
 * overloads apply the single form to each element in order.
 */
package ru.sydatro.util.sets;

public class SettingsGenerator 
{

  /**
   * getClasses returns only public member classes, including inherited ones, so non-public nested
   * groups are skipped. The group name is the nested class's full name, which matches what
   * getSettingsGroupName returns for its instances.
   */
  public static void reflectDefaults(Class classWithSettings, ISettingsStore destination)
  {
    Class[] cs = classWithSettings.getClasses();
    for(int i = 0; i < cs.length; i++)
      if(ReflectSettingsGroupDesc.class.isAssignableFrom(cs[i]))
      {
        String groupName = ReflectSettingMethods.getName(cs[i]);
        SettingDescription sDescs[] = ReflectSettingMethods.getDescriptions(cs[i]);
        for(int j = 0; j < sDescs.length; j++)
          destination.setValue(classWithSettings.getName(), groupName, sDescs[j], sDescs[j].getDefaultValue());

      }

  }

  public static void reflectDefaults(Class classesWithSettings[], ISettingsStore destination)
  {
    for(int i = 0; i < classesWithSettings.length; i++)
      reflectDefaults(classesWithSettings[i], destination);

  }

  /**
   * Group names and descriptions come from each group's own description, so the keys match those
   * that SettingsManager.apply uses to look the values up.
   */
  public static void pullCurrent(IObjectWithSettings obj, ISettingsStore destination)
  {
    ISettingsGroup sGroups[] = obj.getSettings();
    for(int i = 0; i < sGroups.length; i++)
    {
      String groupName = sGroups[i].getSetsGroupDesc().getSettingsGroupName();
      SettingDescription sDescs[] = sGroups[i].getSetsGroupDesc().getSettingsDescriptions();
      for(int j = 0; j < sDescs.length; j++)
      {
        SettingDescription curDesc = sDescs[j];
        Object curVal = sGroups[i].get(sDescs[j]);
        // A null current value is stored as the setting's default instead.
        if(curVal == null)
          curVal = curDesc.getDefaultValue();
        destination.setValue(obj.getSettingsName(), groupName, curDesc, curVal);
      }

    }

  }

  public static void pullCurrent(IObjectWithSettings objs[], ISettingsStore destination)
  {
    for(int i = 0; i < objs.length; i++)
      pullCurrent(objs[i], destination);

  }

  public SettingsGenerator()
  {
  }
}
