package ru.sydatro.dbg;

import java.io.PrintStream;

/**
 * Уровень отладочного вывода и поток для него.
 */
public class Dbg {
  /**
   * 0 - отладочный вывод выключен.
   */
  public static int dbgLvl = 0;
  public static PrintStream out = System.out;
}
