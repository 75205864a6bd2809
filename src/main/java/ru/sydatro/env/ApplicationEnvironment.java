/*
 * Base class for the one application environment of a JVM. Constructing a subclass registers it as
 * the static instance, resolves its resource path, loads Environment.properties from the
 * classpath, installs a settings interceptor, adds the global settings source to SettingsManager
 * and instantiates the configured plugins. Later callers reach it through
 * getCreatedApplicationEnvironment and read typed properties, and they get the per-application
 * directory helper and the clipboard, both created lazily on first use.
 */
package ru.sydatro.env;

import java.io.IOException;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.event.EventListenerList;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.gui.datatransfer.ExtClipboard;
import ru.sydatro.jext.ImmutableStore;
import ru.sydatro.util.FileMng;
import ru.sydatro.util.sets.IObjectWithSettings;
import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;
import ru.sydatro.util.sets.text.SetsNode;
import ru.sydatro.util.sets.text.XMLProps;
import ru.sydatro.util.text.StringUtils;

public abstract class ApplicationEnvironment {
  /**
   * Assigned at the start of the constructor, before the steps that can throw. A construction that
   * fails later still leaves this instance registered, and any further construction is refused.
   */
  private static ApplicationEnvironment applEnv;

/* --------------------------------------------------------------------------------------------------------------------*/
  public static ApplicationEnvironment getCreatedApplicationEnvironment() {
    return applEnv;
  }


  private ApplDirUtils applDirUtils;

  public interface EnvListener extends EventListener {
  
  }

  protected final EventListenerList envListeners;
  
  private final String envPath;
  
  private final Properties properties;

  private final Set<Plugin> pluginsSet;
  private final Set<Plugin> unmPluginsSet;

  protected ApplicationEnvironment() throws ApplicationEnvironmentException, IOException {
    // Only one environment per JVM; a second construction throws.
    if (applEnv != null) {
      throw new ApplicationEnvironmentException("Попытка инициализации второго окружения приложения, при имеющихся: " + applEnv);
    }
    applEnv = this;
    envListeners = new EventListenerList();
  
  
    // The resource path comes from the system property ApplEnvPath, else from the runtime
    // subclass's package with dots turned into slashes; e.g. package a.b.app gives "a/b/app".
    envPath = System.getProperties().getProperty("ApplEnvPath", StringUtils.replaceCharacters(getClass().getPackage().getName(), '.', '/'));
    
    // Any value of replaceCERR, even an empty one, redirects standard error to standard output.
    String replaceCERR = System.getProperty("replaceCERR");

    if (replaceCERR != null) {
      System.setErr(System.out);
    }


    properties = readProperties();
    // The global settings base name comes from GlobalSettingsClassPath, else envPath + "/global";
    // confSettingSource appends ".xml" or ".properties" to it.
    String glSetsFileName = properties.getProperty("GlobalSettingsClassPath", envPath + "/global");
    
    // Rewrites string setting values, after trimming, before they are assigned. A value starting
    // with "classpath:<defaultApplEnvPath>" gets envPath in place of the placeholder, e.g.
    // "classpath:<defaultApplEnvPath>/a.txt" with envPath "x/y" becomes "classpath:x/y/a.txt". A
    // value starting with "substituteFromFile=" is replaced by the text of the named file.
    SettingsManager.SettingsInterceptor sInt = new SettingsManager.SettingsInterceptor() {
      private final static String KEY_CLASS_PATH_DEF_AP = "classpath:<defaultApplEnvPath>";
      private final static String KEY_SUBST_FROM_FILE = "substituteFromFile=";
      public Object beforeAssignment(IObjectWithSettings obj, ISettingsGroup sGrp, SettingDescription sDesc, Object val) {
        if (val instanceof String) {
          String s = ((String)val).trim();
          int pos = s.indexOf(KEY_CLASS_PATH_DEF_AP);
          if (pos == 0) {
            String setValRemainder = s.substring(KEY_CLASS_PATH_DEF_AP.length());
            val = "classpath:" + envPath + setValRemainder;
          }
          else {
            pos = s.indexOf(KEY_SUBST_FROM_FILE);
            if (pos == 0) {
              String fileName = s.substring(KEY_SUBST_FROM_FILE.length());
              // The file name passes through the same rewrite, so it may itself use the classpath
              // placeholder.
              fileName = (String)beforeAssignment(obj, sGrp, sDesc, fileName);
              try {
                val = FileMng.readFile2StringFromStatedLocation(fileName);
              }
              catch (IOException ex) {
                // A read failure is raised as an Error, not a checked exception.
                throw new Error("Unable substitute setting val from file=" + fileName, ex);
              }
             }
           }
         }
         // Non-string values, and strings with neither prefix at position 0, are returned
         // unchanged.
         return val;
       }
    };

    SettingsManager sm = SettingsManager.getManager();
    // Plugins are added to pluginsSet; unmPluginsSet is a read-only view of that same set.
    unmPluginsSet = Collections.unmodifiableSet(pluginsSet = new HashSet<>());
    
    // The interceptor is installed before the global source is added to the manager.
    sm.setSettingsInterceptor(sInt);
    confSettingSource(sm, glSetsFileName);
    // A zero wait creates the plugins on this thread, so their constructors run before the
    // environment constructor returns, and a plugin failure aborts construction.
    runPlugins(0);
  }
  
  /* --------------------------------------------------------------------------------------------------------------------*/

  public String getFullApplicationName() {
    return getClass().getName();
  }
  
  /**
   * Created on first call; the directory name comes from the runtime class's full name.
   */
  public synchronized ApplDirUtils getApplDirUtils() {
    if (applDirUtils == null) {
      applDirUtils = new ApplDirUtils(getFullApplicationName());
    }
    return applDirUtils;
  }
  
  private ExtClipboard applClipboard;
  
  public synchronized ExtClipboard getApplClipboard() {
    if (applClipboard == null) {
      applClipboard = new ExtClipboard(envPath);
    }
    return applClipboard;
  }
  
  protected final Properties readProperties() throws IOException {
    return FileMng.getPropertiesFromClassPath(envPath + "/Environment.properties");
  }
  
  /**
   * Subclasses return true to make getApplProperties reload the file on every call.
   */
  protected boolean doReReadProperties() {
    return false;
  }
  
  public Properties getApplProperties() throws IOException {
    if (doReReadProperties()) {
      // Refilling the same Properties object lets references handed out earlier see new values.
      // readProperties runs after clear, so if it throws the object is left empty.
      properties.clear();
      properties.putAll(readProperties());
    }
    return properties;
  }

  protected void checkStringProperty(String propName, String propVal) throws ApplicationEnvironmentException {
    // Null, empty and all-whitespace values are rejected.
    if ((propVal == null) || propVal.trim().equals("")) {
      throw new ApplicationEnvironmentException("invalid value=" + propVal + " for property=" + propName); 
    }
  }

  public String getStringProperty(String propName) throws IOException, ApplicationEnvironmentException {
    String ret = getApplProperties().getProperty(propName);
    checkStringProperty(propName, ret);
    return ret;
  }

  public int getIntProperty(String propName) throws IOException, ApplicationEnvironmentException {
    String propVal = getStringProperty(propName);
    try {
      return Integer.parseInt(propVal);
    }
    catch (Exception ex) {
      throw new ApplicationEnvironmentException("unable to convert value=" + propVal + " to int for property=" + propName, ex); 
    }
  }
  
  public boolean getBooleanProperty(String propName) throws IOException, ApplicationEnvironmentException {
    String propVal = getStringProperty(propName);
    try {
      // Boolean.valueOf does not throw; any text other than "true" in any case gives false, so
      // only missing or blank values fail, in getStringProperty.
      return Boolean.valueOf(propVal).booleanValue();
    }
    catch (Exception ex) {
      throw new ApplicationEnvironmentException("unable to convert value=" + propVal + " to boolean for property=" + propName, ex); 
    }
  }
  
  public Integer getIntegerProperty(String propName, String propDesc) throws ApplicationEnvironmentException {
    try {
      // Reads the stored properties directly, skipping the reload hook. A missing or non-numeric
      // value throws NumberFormatException and is reported using propDesc.
      return ImmutableStore.getInteger(new Integer(properties.getProperty(propName)));
    }
    catch (Exception ex) {
      throw new ApplicationEnvironmentException("Проблема в процессе получения настройки приложения '" + propDesc + '\'', ex);
    }
  }

  /**
   * Subclasses may override this to configure a different settings source.
   */
  protected void confSettingSource(SettingsManager sm, String glSetsFileName) {
    confSettingSourceNew(sm, glSetsFileName);
  }
  private void confSettingSourceNew(SettingsManager sm, String glSetsFileName) {
    try {
      // XML is tried first. Any failure there, including a missing file, falls back to the
      // .properties file, and only when both fail does this throw.
      String xmlString = FileMng.readFile2StringFromClassPath(glSetsFileName + ".xml");
      
      XMLProps xp = new XMLProps(xmlString);
      
      sm.addSettingsSource(xp);
    }
    catch (Exception ex) {
      try {
        System.out.println("error while trying to get XML dbSets from file " + glSetsFileName + ".xml" + ": " + ex);
        
        SetsNode sn = new SetsNode(FileMng.readFile2StringFromClassPath(glSetsFileName + ".properties"));

        sm.addSettingsSource(sn);
      }
      catch (Exception ex2) {
        throw new UnexpectedNestedException(this, "Ошибка при загрузке глобальных настроек из '" + glSetsFileName + '\'', ex2);
      }
      
    }
  }

  
  public String getEnvPath() {
    return envPath;
  }
  
/*----------------------------------- plugin block start --------------------------------------------------*/

   public Set getPlugins() {
     // Returns the modifiable set itself, not the read-only view.
     return pluginsSet;
   }
  public interface Plugin {
  }
  
  /* Классы с реализацией этого итерфейса не будут отображаться в списке плагинов */
  public interface TemporaryPlugin extends Plugin {
  }
  
  /**
   * A waitTime above zero runs plugin creation on a minimum-priority thread after sleeping that
   * many milliseconds; the constructor passes 0.
   */
  private void runPlugins(int waitTime) {
    // Class names come from the environment properties, else from the system property of the same
    // name, separated by whitespace.
    final String pluginsList = properties.getProperty("ru.sydatro.env.plugins", System.getProperty("ru.sydatro.env.plugins"));
    
    if (pluginsList != null) {
      if (waitTime > 0) {
        Thread t = new Thread("plugins_lancher") {
          @Override
          public void run() {
            try {
              Thread.sleep(waitTime);
            }
            catch (Exception ex) {
            }
            
            runPluginsInner(pluginsList);
          }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
      }
      else {
        runPluginsInner(pluginsList);
      }
    }
  }
  
  private void runPluginsInner(String pluginsList) {
    String className = null;
    
    StringTokenizer st = new StringTokenizer(pluginsList);
    // Plugins are gathered locally and added to pluginsSet only after every class succeeds, so one
    // failure leaves the set unchanged. TemporaryPlugin instances are created but not kept; e.g.
    // "a.P b.T" with b.T temporary adds only the a.P instance.
    Set<Plugin> ret = new HashSet<>(st.countTokens());
    
    try {
      while (st.hasMoreTokens()) {
        className = st.nextToken();
        
        Class currClass = Class.forName(className);
        // Each class needs an accessible no-argument constructor and must implement Plugin,
        // otherwise the error names that class.
        Plugin p = (Plugin)currClass.newInstance();
        
        if (!(p instanceof TemporaryPlugin)) {
          ret.add(p);
        }
      }

      pluginsSet.addAll(ret);
    }
    catch (Exception ex) {
      throw new UnexpectedNestedException(this, "Проблема во время создания объекта класса " + className + ", являющийся plugin-ом", ex);
    }
  }
  
  /*----------------------------------- plugin block finish -------------------------------------------------*/
}
