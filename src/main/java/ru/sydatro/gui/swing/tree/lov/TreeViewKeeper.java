/*
 * Static keep hook that receives a JTree and leaves it unchanged.
 */
package ru.sydatro.gui.swing.tree.lov;

import javax.swing.JTree;

public class TreeViewKeeper {
  public static void keep(JTree tree) {
  }
}
