/*
 * Serializable description of one setting: an index (NOT_DEFINED_INDEX, -1, when none is given), a
 * name, a text description and a default value. Implementations must define their own toString,
 * hashCode and equals.
 */
package ru.sydatro.util.sets;

import java.io.Serializable;

public interface SettingDescription extends Serializable 
{

  public static final SettingDescription EMPTY_ARRAY[] = new SettingDescription[0];
  public static final int NOT_DEFINED_INDEX = -1;

  public abstract int getIndex();
  public abstract String getName();
  public abstract String getDescription();
  public abstract Object getDefaultValue();
  public abstract String toString();
  public abstract int hashCode();
  public abstract boolean equals(Object obj);
}
