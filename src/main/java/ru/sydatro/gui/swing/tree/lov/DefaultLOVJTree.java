/*
 * A JTree over a given model; LOVTree builds it when no factory is given.
 */
package ru.sydatro.gui.swing.tree.lov;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class DefaultLOVJTree extends JTree {
  public DefaultLOVJTree(TreeModel tm) {
    super(tm);
  }
}
