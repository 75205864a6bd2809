package ru.sydatro.util.sets.text;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Источник настроек из XML-формата java.util.Properties, который пишет
 * {@link SetsNode#toXMLString()}.
 */
public class XMLProps extends SetsNode
{
  public XMLProps(String xml) throws IOException
  {
    Properties p = new Properties();
    p.loadFromXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    values.putAll(p);
  }
}
