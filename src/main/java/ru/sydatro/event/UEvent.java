package ru.sydatro.event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.EventObject;

/**
 * Base event with a millisecond timestamp and an arbitrary message on top of EventObject's source.
 * Serialization replaces the source with its string form, so a deserialized event's getSource
 * returns a String. Timestamps are formatted through the shared TimeStampFormatter.
 */
public abstract class UEvent extends EventObject {

  public final long timeStamp; // milliseconds, System.currentTimeMillis()
  public final Object message;

  protected UEvent(long _timeStamp, Object sender, Object _message) {
    super(sender);
    message = _message;
    timeStamp = _timeStamp;
  }

  protected UEvent(Object sender, Object _message) {
    super(sender);
    message = _message;
    timeStamp = System.currentTimeMillis();
  }

  public String getFormattedTimeStamp() {
    return TimeStampFormatter.formatter.formatTimeStamp(timeStamp);
  }

  public String toString() {
    // Gives the formatted timestamp, source and message joined by colons.
    return getFormattedTimeStamp() + ":" + getSource() + ":" + message;
  }

  // the source is serialized as its string form
  private void writeObject(ObjectOutputStream s) throws IOException {
    s.defaultWriteObject();
    // EventObject's source field is transient, so it is written by hand after the default fields.
    s.writeObject(getSource().toString() );
  }

  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    s.defaultReadObject();
    // Reassigns the inherited protected source with the string read back.
    source = s.readObject().toString();
  }

  public static String formatTimeStamp(Date timestamp) {
    return TimeStampFormatter.formatter.formatTimeStamp(timestamp);
  }

  public static String formatTimeStamp(long timestamp) {
    return TimeStampFormatter.formatter.formatTimeStamp(timestamp);
  }

}
