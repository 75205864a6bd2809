/*
 * Hands out zero-length arrays so callers can return empty arrays instead of null without
 * allocating each time. A WeakHashMap maps a component class to its empty array. It is prefilled
 * with the public constants for the eight primitives and a few common reference types.
 * getEmptyArray answers from that map and, for reference types, creates and stores missing
 * entries. The class has a private constructor and is abstract, so it is only used through its
 * static members.
 */
package ru.sydatro;

import java.lang.reflect.Array;
import java.util.WeakHashMap;

public abstract class NullObject {
   public static final String EMPTY_STRING = "";
   public static final Object EMPTY_OBJECT = new Object();

   public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];
   public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
   public static final short[] EMPTY_SHORT_ARRAY = new short[0];
   public static final char[] EMPTY_CHAR_ARRAY = new char[0];
   public static final int[] EMPTY_INT_ARRAY = new int[0];
   public static final long[] EMPTY_LONG_ARRAY = new long[0];
   public static final float[] EMPTY_FLOAT_ARRAY = new float[0];
   public static final double[] EMPTY_DOUBLE_ARRAY = new double[0];
   public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
   public static final String[] EMPTY_STRING_ARRAY = new String[0];
   public static final Number[] EMPTY_NUMBER_ARRAY = new Number[0];
   public static final Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];

   @SuppressWarnings({"unchecked"})
   public static final Object getEmptyArray(Class componentType) {
      // Primitive types are answered only from the prefilled entries; nothing is created here, so
      // void.class, which is primitive but not prefilled, yields null.
      if(componentType.isPrimitive()) {
         return NULL_ARRAYS.get(componentType);
      } else {
         Object ret = NULL_ARRAYS.get(componentType);
         // A missing reference type gets a new zero-length array that is cached, so later calls
         // for the same class return the identical instance.
         if(ret==null) NULL_ARRAYS.put(componentType,ret=Array.newInstance(componentType,0));
         return ret;
      }
   }

   @SuppressWarnings({"unchecked"})
   public static final Object[] getEmptyArrayLikeThat(Object[] arr) {
      // arr must be non-null; e.g. a String[] argument yields EMPTY_STRING_ARRAY, since
      // String.class is prefilled.
      return (Object[])getEmptyArray(arr.getClass().getComponentType());
   }

   /**
    * Weak keys let an entry for a class go away once that class is no longer referenced elsewhere;
    * the prefilled classes stay reachable through the constants.
    */
   private static final WeakHashMap NULL_ARRAYS;
   static {
      // Static initialisers run in source order, so the EMPTY_ constants declared above are
      // already set when they are stored here.
      NULL_ARRAYS = new WeakHashMap();
      NULL_ARRAYS.put(boolean.class, EMPTY_BOOLEAN_ARRAY);
      NULL_ARRAYS.put(byte.class, EMPTY_BYTE_ARRAY);
      NULL_ARRAYS.put(short.class, EMPTY_SHORT_ARRAY);
      NULL_ARRAYS.put(char.class, EMPTY_CHAR_ARRAY);
      NULL_ARRAYS.put(int.class, EMPTY_INT_ARRAY);
      NULL_ARRAYS.put(long.class, EMPTY_LONG_ARRAY);
      NULL_ARRAYS.put(float.class, EMPTY_FLOAT_ARRAY);
      NULL_ARRAYS.put(double.class, EMPTY_DOUBLE_ARRAY);
      NULL_ARRAYS.put(Object.class, EMPTY_OBJECT_ARRAY);
      NULL_ARRAYS.put(String.class, EMPTY_STRING_ARRAY);
      NULL_ARRAYS.put(Number.class, EMPTY_NUMBER_ARRAY);
      NULL_ARRAYS.put(Integer.class, EMPTY_INTEGER_ARRAY);
   }

   private NullObject() {
   }
}
