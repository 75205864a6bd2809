package ru.sydatro.jext;

import java.lang.reflect.Array;

/**
 * Утилиты работы с массивами объектов.
 */
public class ArrayUtils {

    /**
     * @return массив того же типа компонент без элементов null.
     */
    public static Object[] trimNulls(Object[] arr) {
        int cnt = 0;
        for (int i = 0; i < arr.length; i++)
            if (arr[i] != null) cnt++;
        Object[] ret = (Object[]) Array.newInstance(arr.getClass().getComponentType(), cnt);
        cnt = 0;
        for (int i = 0; i < arr.length; i++)
            if (arr[i] != null) ret[cnt++] = arr[i];
        return ret;
    }

    /**
     * Заменяет на null элементы-массивы нулевой длины.
     */
    public static void replaceEmptyArraysWithNulls(Object[] arr) {
        for (int i = 0; i < arr.length; i++)
            if (arr[i] != null && arr[i].getClass().isArray() && Array.getLength(arr[i]) == 0)
                arr[i] = null;
    }

    /**
     * Хеш-код по элементам, согласованный с {@link java.util.Arrays#equals(Object[], Object[])}.
     */
    public static int arrayHashCode(Object[] arr) {
        return java.util.Arrays.hashCode(arr);
    }
}
