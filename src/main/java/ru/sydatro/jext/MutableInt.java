/*
 * A mutable int counter whose comparison, equality, hash and text all use the current value.
 */
package ru.sydatro.jext;

public class MutableInt implements Comparable {
  public int i;

  public MutableInt(int i) {
    this.i = i;
  }

  public void decIfGreater(int val) {
    if (i > val) i--;
  }

  /**
   * Inclusive bound: with i=3, incIfSmaller(3) gives 4 while decIfGreater(3) leaves 3.
   */
  public void incIfSmaller(int val) {
    if (i <= val) i++;
  }

  public int compareTo(Object other) {
    return this.i - ((MutableInt)other).i;
  }

  public boolean equals(Object o) {
    return (o instanceof MutableInt && this.i == ((MutableInt)o).i);
  }

  public int hashCode() {
    return i;
  }

  public String toString() {
    return ""+i;
  }
}
