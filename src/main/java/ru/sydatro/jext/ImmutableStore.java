/*
 * Static front end to a single shared ImmutableStoreObject, so equal immutable values requested
 * anywhere in the program resolve to one canonical instance while it is still referenced. Every
 * static method only delegates to iso, the typed overloads returning the pooled result under their
 * own type. The private constructor keeps the class from being instantiated.
 */
package ru.sydatro.jext;

import java.math.BigDecimal;
import java.util.Date;

public class ImmutableStore {
  /**
   * Public, so callers may also reach the pool directly, for example to switch off auto-expansion.
   */
  public static final ImmutableStoreObject iso = new ImmutableStoreObject();

	/**
	 * Locks the ImmutableStore class as well as iso, which has its own lock; the other methods
	 * rely on iso alone.
	 */
	public static synchronized Object getObject(final Object obj) {
    return iso.getObject(obj);
	}
	
  public static String getObject(String s) {
    return iso.getObject(s);
  }

  public static Integer getObject(Integer i) {
    return iso.getObject(i);
  }

  public static String getString(final String s) {
    return iso.getString(s);
  }

  public static Byte getByte(final Byte val) {
    return iso.getByte(val);
  }

  public static Byte getByte(final byte val) {
    return iso.getByte(val);
  }

  public static Short getShort(final Short val) {
    return iso.getShort(val);
  }

  public static Short getShort(final short val) {
    return iso.getShort(val);
  }

  public static Integer getInteger(final Integer i) {
    return iso.getInteger(i);
	}

	public static Integer getInteger(final int i) {
    return iso.getInteger(i);
	}

	public static Long getLong(final Long l) {
    return iso.getLong(l);
	}

	public static Long getLong(final long l) {
    return iso.getLong(l);
	}

	public static Float getFloat(final Float f) {
    return iso.getFloat(f);
	}

	public static Float getFloat(final float f) {
    return iso.getFloat(f);
	}

	public static Double getDouble(final Double d) {
    return iso.getDouble(d);
	}

	public static Double getDouble(final double d) {
    return iso.getDouble(d);
	}

  /**
   * Never pooled: the pool returns Boolean.TRUE or Boolean.FALSE directly.
   */
  public static Boolean getBoolean(final Boolean val) {
    return iso.getBoolean(val);
	}

  public static Boolean getBoolean(final boolean val) {
    return iso.getBoolean(val);
	}

  public static Character getChar(final Character val) {
    return iso.getChar(val);
	}

  public static Character getChar(final char val) {
    return iso.getChar(val);
	}

  public static BigDecimal getBigDecimal(final BigDecimal val) {
    return iso.getBigDecimal(val);
	}

  public static BigDecimal getBigDecimal(final long val) {
    return iso.getBigDecimal(val);
	}

  public static Date getDate(final Date val) {
    return iso.getDate(val);
	}

  public static Date getDate(final long val) {
    return iso.getDate(val);
	}

  public static int getSize() {
    return iso.getSize();
  }

  public static void clear() {
    iso.clear();
  }

  /**
   * Prints per-class key counts and then the key set to standard output.
   */
  public static void showStat() {
    iso.showStat();
  }

  private ImmutableStore() {
  }
}
