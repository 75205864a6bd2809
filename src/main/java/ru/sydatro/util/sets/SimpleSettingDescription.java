/*
 * Value object describing one setting. Its index, name, description and default value are fixed at
 * construction and compared by value against any SettingDescription.
 */
package ru.sydatro.util.sets;

import java.util.Objects;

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
    // Without an index, the interface constant NOT_DEFINED_INDEX is stored.
    this(NOT_DEFINED_INDEX, name, description, defaultValue);
  }

  public int getIndex() { return index; }
  public String getName() { return name; }
  public String getDescription() { return description; }
  public Object getDefaultValue() { return defaultValue; }

  public String toString()
  {
    // Shows only the description, which may be null.
    return description;
  }

  public int hashCode()
  {
    // XOR of the four parts, so equal descriptions with equal fields get equal hashes;
    // Objects.hashCode gives 0 for a null field.
    return index ^ Objects.hashCode(name) ^ Objects.hashCode(description) ^ Objects.hashCode(defaultValue);
  }

  public boolean equals(Object obj)
  {
    if(obj == this)
      return true;
    if(!(obj instanceof SettingDescription))
      return false;
    SettingDescription sd = (SettingDescription)obj;
    // Reads the other object through its getters, so any implementation with the same four values
    // counts as equal.
    return index == sd.getIndex() && Objects.equals(name, sd.getName())
      && Objects.equals(description, sd.getDescription()) && Objects.equals(defaultValue, sd.getDefaultValue());
  }

  private final int index;
  private final String name;
  private final String description;
  private final Object defaultValue;
}
