/*
 * Process-wide singleton that sends messages through NetMessagesBroadcaster when its settings
 * enable it. get creates the instance and hands it to SettingsManager, which fills the six string
 * fields through the inner Settings group. notifyAllSettingsDefined is what creates the
 * broadcaster; until it runs, isActive is false and sendMessage does nothing. The instance also
 * receives SLProcess events and sends a text summary of each as a message.
 */
package ru.sydatro.dbg;

import java.io.IOException;

import ru.sydatro.UnexpectedException;
import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.net.NetMessagesBroadcaster;
import ru.sydatro.util.sets.IObjectWithSettings;
import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.ReflectSettingsGroup;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;
import ru.sydatro.util.slp.AbstractSLProcess;
import ru.sydatro.util.slp.SLProcess;
import ru.sydatro.util.slp.SLProcessEvent;
import ru.sydatro.util.slp.SLProcessEventListener;

public class NetMessagesSender implements IObjectWithSettings, SLProcessEventListener {
  private static NetMessagesSender sender;

  /**
   * Synchronized so that concurrent first calls create and configure a single instance; settings
   * are applied before the instance is returned.
   */
  public static synchronized NetMessagesSender get() {
    if (sender == null) {
      sender = new NetMessagesSender();
      SettingsManager.getManager().apply(sender);
  
    }
    return sender;
  }

  /**
   * Settings are kept as raw strings. Flags are compared with "YES" ignoring case where they are
   * used, and active is upper-cased when set.
   */
  private String active;
  private String applAbbr;
  private String groupID;
  private String port;
  private String ignoreErrors;
  private String spLogging;
  
/* --------------------------- IObjectWithSettings Interface Impl start ------------------------------*/

  public String getSettingsName() {
    return NetMessagesSender.class.getName();
  }
  
  public ISettingsGroup[] getSettings() {
    return new ISettingsGroup[] { new Settings() };
  }

  /**
   * Maps each setting index from 0 to 5 to one field of the outer instance; any other index throws
   * UnexpectedException in both get and set.
   */
  public final class Settings extends ReflectSettingsGroup {

  /* ---------------------------БЛОК Описательные ресурсы для настроек ---------------------------*/
    private static final int ACTIVE_IND = 0;
    private static final String ACTIVE_DEF_VAL = "NO";
    private static final String ACTIVE_DESC = "Определяет, будут ли высылаться сообщения";
    
    private static final int APPL_ABBR_IND = 1;
    private static final String APPL_ABBR_DEF_VAL = "UNDF";
    private static final String APPL_ABBR_DESC = "Аббревиатура приложения, записываемая в сообщения";
    
    private static final int GROUP_ID_IND = 2;
    private static final String GROUP_ID_DEF_VAL = NetMessagesBroadcaster.DEFAULT_GROUP_ID;
    private static final String GROUP_ID_DESC = "Адрес, по которому будут посылаться сообщения";
    
    private static final int PORT_IND = 3;
    private static final String PORT_DEF_VAL = NetMessagesBroadcaster.DEFAULT_PORT_STR;
    private static final String PORT_DESC = "Порт, по которому будут посылаться сообщения";
    
    private static final int IGNORE_IO_ERRS_IND = 4;
    private static final String IGNORE_IO_ERRS_DEF_VAL = "YES";
    private static final String IGNORE_IO_ERRS_DESC = "Определяет, будут ли подавляться ошибки сетевого обмена";
    
    private static final int SP_LOGGING_IND = 5;
    private static final String SP_LOGGING_DEF_VAL = "YES";
    private static final String SP_LOGGING_DESC = "Определяет, будут ли посылаться сообщения от всех SLP-процессов";
  /* --------------------------- Finish БЛОК Описательные ресурсы для настроек ---------------------*/

  
    @Override
    public Object get(SettingDescription setDesc) {
      switch (setDesc.getIndex()) {
        case ACTIVE_IND:
          return active.toUpperCase();
        case APPL_ABBR_IND:
          return applAbbr;
        case GROUP_ID_IND:
          return groupID;
        case PORT_IND:
          return port;
        case IGNORE_IO_ERRS_IND:
          return ignoreErrors;
        case SP_LOGGING_IND:
          return spLogging;
        default:
          throw new UnexpectedException(this, "Unknown SettingDescription to get: " + setDesc);
      }
    }

    @Override
    public void set(SettingDescription setDesc, Object value) {
      // Non-string values are stored in their string form, e.g. an Integer 7564 port becomes
      // "7564". A null value throws NullPointerException before any field changes.
      String val = value.toString();
      switch (setDesc.getIndex()) {
        case ACTIVE_IND:
          active = val.toUpperCase();
          break;
        case APPL_ABBR_IND:
          applAbbr = val;
          break;
        case GROUP_ID_IND:
          groupID = val;
          break;
        case PORT_IND:
          port = val;
          break;
        case IGNORE_IO_ERRS_IND:
          ignoreErrors = val;
          break;
        case SP_LOGGING_IND:
          spLogging = val;
          break;
        default:
          throw new UnexpectedException(this, "Unknown SettingDescription to set: " + setDesc + ", value to set=" + value);
      }
    }
  }
  
/* --------------------------- IObjectWithSettings Interface Impl finish ------------------------------*/


  private boolean slpLogging = false;

  private NetMessagesBroadcaster broadcaster;

  /**
   * The broadcaster is created only when active equals "YES" ignoring case. The port is parsed
   * here, so a non-numeric port throws NumberFormatException. Another call while active builds a
   * new broadcaster in place of the old one. slpLogging stays false when inactive.
   */
  synchronized public void notifyAllSettingsDefined() {
    if (active.toUpperCase().equals("YES")) {
      broadcaster = new NetMessagesBroadcaster(applAbbr, groupID, Integer.parseInt(port));
      slpLogging = spLogging.toUpperCase().equals("YES");
    }
  }

  private NetMessagesSender() {
  }

  synchronized public boolean isActive() {
    return (broadcaster != null);
  }

  /**
   * Not synchronized, unlike isActive; the flag is set in the same step as the broadcaster.
   */
  public boolean isSLPLogging() {
    return slpLogging;
  }

  /**
   * An IOException is dropped when ignoreErrors is "YES" in any case, which is the default. Any
   * other value, such as "NO", rethrows it wrapped in UnexpectedNestedException.
   */
  synchronized public void sendMessage(Object message) {
    if (isActive()) {
      try {
        broadcaster.sendMessage(message);
      }
      catch (IOException ex) {
        if (!ignoreErrors.toUpperCase().equals("YES")) {
          throw new UnexpectedNestedException(this, "Проблема во время отсылки сообщения", ex);
        }
      }
    }
  }

/* --------------------------- SLPEventListener Impl start ------------------------------*/

   
  public void acceptSLProcessEvent(SLProcessEvent evt) {
    // sendMessage checks isActive again under the lock, so the text is sent only if the
    // broadcaster still exists at that point.
    if (isActive()) {
      StringBuilder sb = new StringBuilder(evt.toString());
      SLProcess proc = evt.getSLProcess();
      // Each set bit appends its value and ", " in the fixed order progress, description, maximum,
      // state. For example, type 3 gives the event text followed by "<current progress>,
      // <description>, ", keeping the trailing separator.
      int evtType = evt.getType();
      
      // event type bits: 1 - current progress, 2 - description, 4 - maximum progress, 8 - runnable state
      if ((SLProcessEvent.CURRENT_CHANGE & evtType) != 0) sb.append(proc.getCurrentProgress()).append(", ");
      if ((SLProcessEvent.DESCRIPT_CHANGE & evtType) != 0) sb.append(proc.getDescription()).append(", ");
      if ((SLProcessEvent.MAXIMUM_CHANGE & evtType) != 0) sb.append(proc.getMaximumProgress()).append(", ");
      if ((SLProcessEvent.RUNNABLE_STATE_CHANGE & evtType) != 0) sb.append(AbstractSLProcess.getRunnableStateName(proc.getRunnableState())).append(", ");
      
      sendMessage(sb.toString());
    }
  }

/* --------------------------- SLPEventListener Impl finish ------------------------------*/

}
