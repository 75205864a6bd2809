/*
 * Fallback settings source that claims to hold every value and reads it from a system property
 * named objName~groupName~settingName. get lazily creates one shared instance under the class
 * lock.
 */
package ru.sydatro.util.sets;

public class DefaultSettingsSource implements ISettingsSource
{
  public static synchronized DefaultSettingsSource get()
  {
    if(ssrc == null)
      ssrc = new DefaultSettingsSource();
    return ssrc;
  }

  public boolean hasValue(String objName, String groupName, SettingDescription setDesc)
  {
    return true;
  }

  public Object getValue(String objName, String groupName, SettingDescription setDesc)
  {
    // With no such property, the setting's default value is returned as text. A null default
    // throws NullPointerException.
    return System.getProperty(objName + '~' + groupName + '~' + setDesc.getName(), setDesc.getDefaultValue().toString());
  }

  DefaultSettingsSource()
  {
  }

  private static final char DELIM = 126;
  private static DefaultSettingsSource ssrc;
}
