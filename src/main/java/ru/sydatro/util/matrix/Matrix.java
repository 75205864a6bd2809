package ru.sydatro.util.matrix;

import java.util.Map;

/**
 * Sparse matrix: values of its cells by their keys.
 */
public interface Matrix
{
  public abstract Map getCellValues();
}
