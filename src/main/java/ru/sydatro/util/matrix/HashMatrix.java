/*
 * Stores matrix cells in a HashMap sized by the constructor and hands that same map to callers.
 */
package ru.sydatro.util.matrix;

import java.util.HashMap;
import java.util.Map;

public class HashMatrix implements Matrix
{
  public HashMatrix(int hashSize)
  {
    vals = new HashMap(hashSize);
  }

  public Map getCellValues()
  {
    return vals;
  }

  private final HashMap vals;
}
