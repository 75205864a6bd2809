package ru.sydatro.util.sets;

/**
 * Immutable setting description; equal by all four fields.
 */
public class SimpleSettingDescription implements SettingDescription
{
  public SimpleSettingDescription(int index, String name, String description, Object defaultValue)
  {
    this.index = index;
    this.name = name;
    this.description = description;
    this.defaultValue = defaultValue;
  }

  public SimpleSettingDescription(String name, String description, Object defaultValue)
  {
    this(NOT_DEFINED_INDEX, name, description, defaultValue);
  }

  public int getIndex() { return index; }
  public String getName() { return name; }
  public String getDescription() { return description; }
  public Object getDefaultValue() { return defaultValue; }

  public String toString()
  {
    return description;
  }

  public int hashCode()
  {
    return index ^ hash(name) ^ hash(description) ^ hash(defaultValue);
  }

  public boolean equals(Object obj)
  {
    if(obj == this)
      return true;
    if(!(obj instanceof SettingDescription))
      return false;
    SettingDescription sd = (SettingDescription)obj;
    return index == sd.getIndex() && eq(name, sd.getName()) && eq(description, sd.getDescription())
      && eq(defaultValue, sd.getDefaultValue());
  }

  private static int hash(Object o) { return o == null ? 0 : o.hashCode(); }
  private static boolean eq(Object o1, Object o2) { return o1 == null ? o2 == null : o1.equals(o2); }

  private final int index;
  private final String name;
  private final String description;
  private final Object defaultValue;
}
