/*
 * A Date whose toString prints through the given DateFormat; clone copies the time but shares that
 * same format object.
 */
package ru.sydatro.jext;

import java.text.DateFormat;
import java.util.Date;

public class FormattedDate extends Date {
  protected final DateFormat df;

  public FormattedDate(Date date, DateFormat df) {
    this(date.getTime(), df);
  }

  public FormattedDate(long millis, DateFormat df) {
    super(millis);
    this.df = df;
  }

  public Object clone() {
    return new FormattedDate(getTime(), df);
  }
  
  public String toString() {
    return df.format(this);
  }
}
