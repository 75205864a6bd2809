/*
 * Pools immutable values so that equal ones share one instance. A WeakHashMap maps each value to a
 * WeakReference to itself, and getObject returns the stored instance if one is still alive,
 * otherwise the argument, which it also records when auto-expansion is on. Since both key and
 * value are weak, an entry disappears once nothing else holds the canonical object. The typed
 * getters box primitives and route through getObject, except Boolean, which maps to the two
 * constants.
 */
package ru.sydatro.jext;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class ImmutableStoreObject {
	private final Map store;
  private boolean autoExpand = true;
  
  public ImmutableStoreObject() {
    this(5000, true);
  }

  /**
   * With autoExpand false, lookups still find existing entries, but new values are returned
   * without being stored.
   */
  public ImmutableStoreObject(int initSize, boolean autoExpand) {
    store = new WeakHashMap(initSize);
    this.autoExpand = autoExpand;
  }

  /**
   * Mappings copied from baseMap may hold plain values instead of WeakReferences; getObject
   * accepts both.
   */
  public ImmutableStoreObject(Map baseMap, boolean autoExpand) {
    store = new WeakHashMap(baseMap);
    this.autoExpand = autoExpand;
  }

  public synchronized boolean isAutoExpand() {
    return autoExpand;
  }

  public synchronized void setAutoExpand(boolean newVal) {
    autoExpand = newVal;
  }

  /**
   * Example: getInteger(5) twice, with no other 5 pooled and the first result still referenced;
   * the first call stores and returns its new Integer, the second finds the equal key and returns
   * that first instance, so both results are ==. A null obj comes back as null.
   */
  public synchronized Object getObject(final Object obj) {
    Object ret = store.get(obj);
    // Added values are held weakly, so they don't keep their own keys in the map.
    if (ret instanceof WeakReference) ret = ((WeakReference)ret).get();
    if (ret == null) {
      ret = obj;
      if (isAutoExpand()) store.put(obj, new WeakReference(obj));
    }
    return ret;
  }

  public String getObject(String s) {
    return (String)getObject((Object)s);
  }

  public Integer getObject(Integer i) {
    return (Integer)getObject((Object)i);
  }

  public String getString(final String s) {
    return (String)getObject((Object)s);
  }

  public Byte getByte(final Byte val) {
    return (Byte)getObject(val);
  }

  public Byte getByte(final byte val) {
    return getByte(new Byte(val));
  }

  public Short getShort(final Short val) {
    return (Short)getObject(val);
  }

  public Short getShort(final short val) {
    return getShort(new Short(val));
  }

  public Integer getInteger(final Integer i) {
    return (Integer)getObject((Object)i);
	}

	public Integer getInteger(final int i) {
    return getInteger(new Integer(i));
	}

	public Long getLong(final Long l) {
    return (Long)getObject(l);
	}

	public Long getLong(final long l) {
    return getLong(new Long(l));
	}

  /**
   * val must be non-null, since it is unboxed.
   */
  public Boolean getBoolean(final Boolean val) {
    return (val.booleanValue() ? Boolean.TRUE : Boolean.FALSE);
	}

  public Boolean getBoolean(final boolean val) {
    return (val ? Boolean.TRUE : Boolean.FALSE);
	}

  public Float getFloat(final Float f) {
    return (Float)getObject(f);
	}

	public Float getFloat(final float f) {
    return getFloat(new Float(f));
	}

  public Double getDouble(final Double d) {
    return (Double)getObject(d);
	}

  public Double getDouble(final double d) {
    return getDouble(new Double(d));
	}

  public Character getChar(final Character val) {
    return (Character)getObject(val);
	}

  public Character getChar(final char val) {
    return getChar(new Character(val));
	}

  /**
   * BigDecimal equality counts scale, so 1.0 and 1.00 are pooled as separate entries.
   */
  public BigDecimal getBigDecimal(final BigDecimal val) {
    return (BigDecimal)getObject(val);
	}

  public BigDecimal getBigDecimal(final long val) {
    return getBigDecimal(BigDecimal.valueOf(val));
	}

  public Date getDate(final Date val) {
    return (Date)getObject(val);
	}

  public Date getDate(final long val) {
    return getDate(new Date(val));
	}

  public int getSize() {
    return store.size();
  }

  public void clear() {
    store.clear();
  }

  /**
   * Counts live keys per class in MutableInt counters, prints each entry as the class and its
   * count, then the whole key set.
   */
  public void showStat() {
    Map stat = new HashMap();
    Iterator it = store.keySet().iterator();
    while(it.hasNext()) {
      Object o = it.next();
      if (o != null) {
        MutableInt i = (MutableInt)stat.get(o.getClass());
        if (i == null) stat.put(o.getClass(), i = new MutableInt(0));
        i.i++;
      }
    }
    Iterator it1 = stat.entrySet().iterator();
    while(it1.hasNext()) {
      Map.Entry ent = (Map.Entry)it1.next();
      System.out.println(ent);
    }

    System.out.println("\n-----\nstore.keySet()"+"="+store.keySet());
  }
}
