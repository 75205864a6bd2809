/*
 * Checked exception for a missing setting value. It keeps the object name, the group name and the
 * setting description, and its toString appends each on its own indented line.
 */
package ru.sydatro.util.sets;

public class NoSuchValueException extends Exception
{

  public String toString()
  {
    return super.toString() + "\n  objName=" + objName + "\n  groupName=" + groupName + "\n  setDesc=" + setDesc;
  }

  public NoSuchValueException(String objName, String groupName, SettingDescription setDesc)
  {
    this.objName = objName;
    this.groupName = groupName;
    this.setDesc = setDesc;
  }

  private String objName;
  private String groupName;
  private SettingDescription setDesc;
}
