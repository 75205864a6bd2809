package ru.sydatro.jext;

public class SmallIntegersArray {
  private static Integer[] intArray = new Integer[128];

  /**
   * Получает иммутабельный объект типа Integer по прямому порядковому номеру/индексу
   * @param i int
   * @return Integer
   */
  public static Integer getInteger(int i) {
    // Grows to exactly i+1, so getInteger(200) gives length 201. Negative i throws
    // ArrayIndexOutOfBoundsException.
    if (i >= intArray.length) {
      Integer[] newIntArray = new Integer[i+1];
      System.arraycopy(intArray, 0, newIntArray, 0, intArray.length);
      intArray = newIntArray;
    }

    Integer ret = intArray[i];
    // The slot is filled once from ImmutableStore and reused after that.
    if (ret == null) ret = intArray[i] = ImmutableStore.getInteger(i);
    return ret;
  }

  private SmallIntegersArray() {
  }
}
