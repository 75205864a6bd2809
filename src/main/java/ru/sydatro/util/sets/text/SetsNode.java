/*
 * Keeps settings as strings in a key-sorted map, keyed by object, group and setting name joined
 * with '~'. It turns them into Properties text or XML, and builds nodes back from that text.
 * setValue records each setting's description next to its value, and toString writes those
 * descriptions and the root header as comments. Reading text or XML back fills only the values.
 * Each public method reading or changing the maps is synchronized on the node.
 */
package ru.sydatro.util.sets.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.util.sets.ISettingsSource;
import ru.sydatro.util.sets.ISettingsStore;
import ru.sydatro.util.sets.NoSuchValueException;
import ru.sydatro.util.sets.SettingDescription;

/**
 * Текстовое хранилище настроек. Ключ значения - "объект~группа~настройка",
 * как у системных свойств в {@link ru.sydatro.util.sets.DefaultSettingsSource}.
 * Текст - формат java.util.Properties с описаниями настроек в комментариях,
 * XML - XML-формат java.util.Properties.
 */
public class SetsNode implements ISettingsSource, ISettingsStore
{
  public SetsNode()
  {
    // A node with no name gets no header comment in its text.
    this(null, null, null);
  }

  /**
   * Читает текст, полученный от {@link #toString()}.
   */
  public SetsNode(String text)
  {
    this();
    Properties p = new Properties();
    try
    {
      p.load(new StringReader(text));
    }
    catch(IOException ex)
    {
      throw new UnexpectedNestedException(this, "Can not parse settings text", ex);
    }
    // Descriptions are not recovered from the comments, so printing a parsed node again writes no
    // per-setting comments.
    values.putAll(p);
  }

  /**
   * Корневой узел; имя, описание и значение пишутся в заголовок текста.
   */
  public SetsNode(String name, String description, String value)
  {
    this.name = name;
    this.description = description;
    this.value = value;
  }

  private static String getKey(String objName, String groupName, SettingDescription setDesc)
  {
    // Object "db", group "G" and a setting named "URL" give the key "db~G~URL".
    return objName + '~' + groupName + '~' + setDesc.getName();
  }

  public synchronized boolean hasValue(String objName, String groupName, SettingDescription setDesc)
  {
    return values.containsKey(getKey(objName, groupName, setDesc));
  }

  public synchronized Object getValue(String objName, String groupName, SettingDescription setDesc)
        throws NoSuchValueException
  {
    Object ret = values.get(getKey(objName, groupName, setDesc));
    // A missing key reads as null and becomes NoSuchValueException. A value set as null was saved
    // as "", so it is returned as "" rather than treated as missing.
    if(ret == null)
      throw new NoSuchValueException(objName, groupName, setDesc);
    return ret;
  }

  public synchronized void setValue(String objName, String groupName, SettingDescription setDesc, Object value)
  {
    String key = getKey(objName, groupName, setDesc);
    // Values are kept as their toString text, so a later getValue returns a String, not the
    // original object.
    values.put(key, value == null ? "" : value.toString());
    descriptions.put(key, setDesc.getDescription());
  }

  private String getHeader()
  {
    // Name "app", value "1" and description "main" give "app = 1" followed by "main" on the next
    // line.
    return name == null ? null : name + " = " + value + (description == null ? "" : "\n" + description);
  }

  private static void appendComment(StringBuilder sb, String comment)
  {
    if(comment != null && comment.length() > 0)
      sb.append("# ").append(comment.replaceAll("\r?\n", "\n# ")).append('\n');
  }

  private static void appendEscaped(StringBuilder sb, String s, boolean isKey)
  {
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch(c)
      {
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\f': sb.append("\\f"); break;
        case ' ':
          // An unescaped space ends a key, and Properties loading drops leading spaces of a value.
          // Spaces are therefore escaped everywhere in keys but only at the start of values: key
          // "a b" is written a\ b and value " x" as \ x.
          if(isKey || i == 0) sb.append('\\');
          sb.append(c);
          break;
        // Unescaped, these characters would act as an escape, end the key or start a comment.
        case '\\': case '=': case ':': case '#': case '!':
          sb.append('\\').append(c);
          break;
        default: sb.append(c);
      }
    }
  }

  /**
   * Текст в формате java.util.Properties, который читает {@link #SetsNode(String)}.
   */
  public synchronized String toString()
  {
    StringBuilder sb = new StringBuilder();
    appendComment(sb, getHeader());
    // The TreeMap yields entries in key order; each is written after a blank line and its
    // description comment.
    for(Iterator it = values.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry)it.next();
      sb.append('\n');
      appendComment(sb, (String)descriptions.get(e.getKey()));
      appendEscaped(sb, (String)e.getKey(), true);
      sb.append('=');
      appendEscaped(sb, (String)e.getValue(), false);
      sb.append('\n');
    }
    return sb.toString();
  }

  /**
   * XML-формат java.util.Properties, который читает {@link XMLProps}.
   */
  public synchronized String toXMLString()
  {
    Properties p = new Properties();
    // Only the values go into the XML; descriptions are left out.
    p.putAll(values);
    try
    {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // A null header is passed as a null comment, which Properties writes as no comment element.
      p.storeToXML(os, getHeader(), "UTF-8");
      return os.toString("UTF-8");
    }
    catch(IOException ex)
    {
      throw new UnexpectedNestedException(this, "Can not write settings XML", ex);
    }
  }

  private final String name;
  private final String description;
  private final String value;
  /**
   * Значения по ключам, упорядоченные по ключу.
   */
  protected final Map values = new TreeMap();
  /**
   * Holds descriptions under the same keys as values; only setValue fills it.
   */
  private final Map descriptions = new HashMap();
}
