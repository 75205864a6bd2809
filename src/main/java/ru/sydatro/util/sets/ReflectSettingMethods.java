/*
 * Builds setting descriptions from a class's static final fields by naming convention. A field
 * X_IND, X_NAME, X_DESC or X_DEF_VAL supplies the index, display name, description or default
 * value of setting X. getDescriptions walks the class and each superclass, sorting matching fields
 * into four tables by suffix. It then joins the tables on the base name X to make one
 * SimpleSettingDescription per name. Any part that is absent takes a fallback: the base name,
 * NOT_DEFINED_INDEX, a fixed description text, or an empty string.
 */
package ru.sydatro.util.sets;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.sydatro.UnexpectedException;
import ru.sydatro.jext.ImmutableStore;

public final class ReflectSettingMethods
{
  /**
   * Tries the suffixes in FLD_SUFFS order. On a match it stores the text before the suffix in
   * setName[0], and the suffix's position, which is also its table index, in setTab[0]. For
   * example, MAX_NAME gives MAX and 1; a name with none of the suffixes returns false.
   */
  private static boolean detectName(String fldName, String setName[], int setTab[])
  {
    for(int i = 0; i < FLD_SUFFS.length; i++)
      if(fldName.endsWith(FLD_SUFFS[i]))
      {
        setName[0] = fldName.substring(0, fldName.length() - FLD_SUFFS[i].length());
        setTab[0] = i;
        return true;
      }

    return false;
  }

  /**
   * Reads a static field, so the receiver is null, making it accessible first; a null value
   * becomes an empty string. On failure an optional field yields an empty string and a required
   * one throws UnexpectedException. Every FLD_OPT entry is true, so as configured any failure here
   * gives an empty string.
   */
  private static Object getFieldValue(Field f, Class c, boolean optional)
  {
    Object o;
    try
    {
      if(!f.isAccessible())
        f.setAccessible(true);
      o = f.get(null);
      return o != null ? o : "";
    }
    catch(Exception ex)
    {
      if(optional) return "";
      else throw new UnexpectedException(ReflectSettingMethods.class.getName(), "can not get necessary field " + c.getName() + "." + f.getName());
    }
  }

  /**
   * Results from the class itself come first, then those of each superclass up to Object. A
   * setting declared in more than one class of the chain appears once for each such class.
   */
  public static SettingDescription[] getDescriptions(Class c)
  {
    List sds = new ArrayList();
    for(; c != null; c = c.getSuperclass())
      sds.addAll(Arrays.asList(getDescriptionsInner(c)));

    return (SettingDescription[])sds.toArray(SettingDescription.EMPTY_ARRAY);
  }

  private static SettingDescription[] getDescriptionsInner(Class c)
  {
    // Each table maps a base name to a field value and is indexed in FLD_SUFFS order. The keys map
    // collects every base name seen under any suffix, so one field is enough to create a
    // description.
    Hashtable tabs[] = new Hashtable[4];
    for(int i = 0; i < tabs.length; i++)
      tabs[i] = new Hashtable();

    Map keys = new HashMap();
    String setName[] = new String[1];
    int setTab[] = new int[1];
    // Only fields declared by c itself are read, whatever their access level; inherited ones are
    // handled by the superclass walk in getDescriptions.
    Field[] flds = c.getDeclaredFields();
    for(int i = 0; i < flds.length; i++)
    {
      Field cf = flds[i];
      // SETS_MODIFIERS is static plus final; the field is skipped unless both are set.
      if((cf.getModifiers() & SETS_MODIFIERS ^ SETS_MODIFIERS) != 0)
        continue;
      String fldName = cf.getName();
      if(detectName(fldName, setName, setTab))
      {
        tabs[setTab[0]].put(setName[0], getFieldValue(cf, c, FLD_OPT[setTab[0]]));
        keys.put(setName[0], setName[0]);
      }
    }

    // The array holds one slot per distinct base name. Its order follows HashMap iteration, not
    // the order in which the fields are declared.
    SettingDescription[] ret = new SettingDescription[keys.size()];
    int i = 0;
    for(Iterator it = keys.keySet().iterator(); it.hasNext();)
    {
      Object curKey = it.next();
      String name = (String)tabs[NAMES_TAB].get(curKey);
      if(name == null)
        name = curKey.toString();
      // An index stored as the Integer 3 or as the text "3" gives 3 through toString. A null or
      // unreadable _IND field becomes an empty string, which, like any other non-numeric text,
      // throws NumberFormatException out of getDescriptions.
      Object idxObj = tabs[INDEX_TAB].get(curKey);
      // Without an _IND field the index is NOT_DEFINED_INDEX. Otherwise the value's
      // text must parse as an int.
      Integer index = ImmutableStore.getInteger(idxObj != null ? Integer.parseInt(idxObj.toString()) : SettingDescription.NOT_DEFINED_INDEX);
      Object descObj = tabs[DESC_TAB].get(curKey);
      String desc = descObj != null ? descObj.toString() : "description is not available";
      // A missing _DEF_VAL gives an empty-string default, so the default is never null here.
      Object defVal = tabs[DEF_VAL_TAB].get(curKey);
      if(defVal == null)
        defVal = "";
      ret[i++] = new SimpleSettingDescription(index.intValue(), name, desc, defVal);
    }

    return ret;
  }

  /**
   * The group name is the fully qualified class name.
   */
  public static String getName(Class c)
  {
    return c.getName();
  }

  /**
   * Equals Modifier.STATIC (8) plus Modifier.FINAL (16). In the test, & binds before ^, so a field
   * that is static but not final gives 8 ^ 24 = 16, which is nonzero, and the field is skipped.
   */
  private static final int SETS_MODIFIERS = 24;
  /**
   * Table positions match the order of FLD_SUFFS.
   */
  private static final int INDEX_TAB = 0;
  private static final int NAMES_TAB = 1;
  private static final int DESC_TAB = 2;
  private static final int DEF_VAL_TAB = 3;
  private static final String FLD_SUFFS[] = {
    "_IND", "_NAME", "_DESC", "_DEF_VAL"
  };
  private static final boolean FLD_OPT[] = {
    true, true, true, true
  };

}
