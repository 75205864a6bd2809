/*
 * Holds one shared date formatter whose pattern comes from the settings system. The static block
 * hands the singleton to SettingsManager, which writes the pattern through the Settings group.
 * That write rebuilds the SimpleDateFormat used by every formatTimeStamp overload. UEvent formats
 * its timestamps through this singleton.
 */
package ru.sydatro.event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.sydatro.UnexpectedException;
import ru.sydatro.util.sets.IObjectWithSettings;
import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.ReflectSettingsGroup;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;

public class TimeStampFormatter implements IObjectWithSettings {

  public static final TimeStampFormatter formatter = new TimeStampFormatter();

  static {
    // Static initializers run in textual order, so the formatter field is already set here.
    SettingsManager.getManager().apply(formatter);
  }

  private DateFormat timeStampFormatter;

  // SETTINGS >
  private String timeStampFormat;

  /**
   * A non-static inner group, so get and set reach this formatter's fields; index 1 is the only
   * setting handled and any other index throws.
   */
  public class Settings extends ReflectSettingsGroup {

    public static final int LOG_TIMESTAMP_FORMAT_IND = 1;
    public static final String
        LOG_TIMESTAMP_FORMAT_DEF_VAL = "dd/MM/yyyy hh:mm:ss.SS",
        LOG_TIMESTAMP_FORMAT_DESC = "Формат времени, который применяется для формирования "
        + "временных штампов событий.";

    public Object get(SettingDescription setDesc) {
      switch(setDesc.getIndex()) {
        case LOG_TIMESTAMP_FORMAT_IND:
          return timeStampFormat;
        default:
          throw new UnexpectedException(this, "no such setting: " + setDesc.toString());
      }
    }

    public void set(SettingDescription setDesc, Object value) {
      switch(setDesc.getIndex()) {
        case LOG_TIMESTAMP_FORMAT_IND: {
          timeStampFormat = value.toString();
          timeStampFormatter = new SimpleDateFormat(timeStampFormat);
          return;
        }
        default:
          throw new UnexpectedException(this, "no such setting: " + setDesc.toString());
      }
    }

  }

  public String getSettingsName() {
    return TimeStampFormatter.class.getName();
  }

  public ISettingsGroup[] getSettings() {
    // Returns a fresh group on each call, bound to this instance.
    return new ISettingsGroup[]{new Settings()};
  }

  public void notifyAllSettingsDefined() {
    // do nothing
  }

  // SETTINGS <

  public DateFormat getFormatter () {
    // Falls back to the platform's default date-time format when no pattern has been set.
    return (timeStampFormatter != null) ? timeStampFormatter : DateFormat.getDateTimeInstance();
  }

  /**
   * Synchronized because SimpleDateFormat keeps mutable state and is not thread-safe.
   */
  public synchronized String formatTimeStamp(Date time) {
    return timeStampFormatter.format(time);
  }

  public String formatTimeStamp(long time) {
    return formatTimeStamp(new Date(time));
  }

  public String getFormattedCurrTime() {
    return formatTimeStamp(System.currentTimeMillis());
  }

}
