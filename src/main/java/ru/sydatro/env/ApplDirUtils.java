package ru.sydatro.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/* пользовательский каталог. Искать файл относительно домашнего каталога пользователя в подкаталоге "."applName". */
public class ApplDirUtils {
  /*--------------------- start пользовательский профиль в простейшем формате (ключ=значение) ------------------*/

  public static final String LOOK_AND_FEEL_PROP_NAME = "look_and_feel";

  /**
   * Profile file kept in the application directory.
   */
  private static final String PROFILE_PROPS_FILE_NAME = "userProfile." + "properties";
  
  /*--------------------- finish пользовательский профиль в простейшем формате (ключ=значение) -----------------*/
  
  /* имя приложения, для которого разрабатывается домашний каталог*/
  protected final String applName;
  private Properties simpleProfileProps;
  
  public ApplDirUtils(String applName) {
    this.applName = applName;
    filesMap = new HashMap();
  }
  
  public String getApplicationDirName() {
    // For applName "x" this gives "<user.home>/.x".
    return System.getProperty("user.home") + "/." + applName;
  }

  public synchronized void ensureApplDirectory() throws IOException {
    String dirName = getApplicationDirName();
    File dir = new File(dirName);

    if (!dir.exists()) {
      // mkdir creates only the last level, so user.home must already exist.
      dir.mkdir();
    }
  }
  
  /* В настоящий момент можно по несколько раз вызывать getApplicationFile и закрывать потоки*/
  public synchronized File getApplicationFile(String fileName) throws IOException {
    // Files are cached by name. Existence is checked only on the first request for a name, so a
    // file deleted later is not recreated.
    File ret = (File)filesMap.get(fileName);
    if (ret == null) {
      /* Данный файл еще не встречался*/
      filesMap.put(fileName, ret = new File(getApplicationDirName() + "/" + fileName));
      if (!ret.exists()) {
        /* Если файл не существует, то создаем его*/
        ensureApplDirectory();
        ret.createNewFile();
      }
    }
    return ret;
  }

  /*--------------------- start пользовательский профиль в простейшем формате (ключ=значение) ------------------*/

  private synchronized void ensurePropertiesLoaded() throws IOException {
    // The profile is read once; later outside edits to the file are not seen.
    if (simpleProfileProps == null) {
      File f = getApplicationFile(PROFILE_PROPS_FILE_NAME);
      simpleProfileProps = new Properties();

      FileInputStream fis = new FileInputStream(f);
      simpleProfileProps.load(fis);
      fis.close();
    }
  }

  public synchronized String getProfileProperty(String propName) throws IOException {
    ensurePropertiesLoaded();
    
    return simpleProfileProps.getProperty(propName);
  }

  public synchronized void setProfileProperty(String propName, String propVal) throws IOException {
    ensurePropertiesLoaded();

    File f = getApplicationFile(PROFILE_PROPS_FILE_NAME);

    simpleProfileProps.setProperty(propName, propVal);

    // Every set rewrites the whole profile file with all loaded properties.
    FileOutputStream fos = new FileOutputStream(f);
    simpleProfileProps.store(fos, "user profile for application " + applName);
    fos.close();
  }

  /*--------------------- finish пользовательский профиль в простейшем формате (ключ=значение) -----------------*/

  /* Map, хранящий Key - имя файла, Value - сам файл (возможно, еще не созданный).*/
  private final Map filesMap;
  
  /*--------------------- start макрос для использования в путях ------------------*/

  public String getUserDir() {
    return System.getProperty("user.dir", ".");
  }
    
// в качестве параметра считаем, что передается именно путь - оба слеша допустимы , пути на Windows не конвертятся 
  public String replaceUserDirMacro4Path(String pathName) {
    // The macro is recognised only at the start after trimming. "user.dir:conf/a.xml" becomes
    // "<user.dir><separator>conf/a.xml". Other input is returned trimmed but otherwise unchanged.
    pathName = pathName.trim();
    String keyS = "user.dir:";
    int pos = pathName.indexOf(keyS);
    String ret;
    if (pos == 0) {
      ret = getUserDir() + File.separator + pathName.substring(keyS.length());
    }
    else {
      ret = pathName;
    }
    
    return ret;
  }


  /*--------------------- finish макрос для использования в путях -----------------*/
}
