/*
 * Presents a JTree as a list-of-values chooser. The tree comes from a JTreeFactory, or is a
 * DefaultLOVJTree when none is given, and every selection change is forwarded as an LOV selection
 * event. Closing depends on a reason code together with whether anything is selected, and refresh
 * resets the selection and notifies listeners.
 */
package ru.sydatro.gui.swing.tree.lov;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;

import ru.sydatro.gui.swing.lov.AbstractLOVComponent;

public class LOVTree extends AbstractLOVComponent {
  public static interface JTreeFactory {
    public JTree createJTree(TreeModel treeModel);
  }

  protected static final JTreeFactory DEFAULT_JTREE_FACTORY = new JTreeFactory() {
    public JTree createJTree(TreeModel treeModel) {
      return new DefaultLOVJTree(treeModel);
    }
  };

  protected final JTree tree;

  public LOVTree(TreeModel treeModel, int selectionMode) {
    this(treeModel, selectionMode, null);
  }

  /**
   * selectionMode is passed straight to the tree's selection model, so it takes
   * TreeSelectionModel's mode constants.
   */
  public LOVTree(TreeModel treeModel, int selectionMode, JTreeFactory jTreeFactory) {
    tree = jTreeFactory != null ? jTreeFactory.createJTree(treeModel) : DEFAULT_JTREE_FACTORY.createJTree(treeModel);
    tree.getSelectionModel().setSelectionMode(selectionMode);
    // LOV listeners, such as the dialog's OK button, follow the tree's selection.
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        fireLOVSelectionChanged();
      }
    });
  }

  public JTree getJTree() {
    return tree;
  }

  public JComponent getVisualComponent() {
    final JPanel p = new JPanel(new BorderLayout());
    final JScrollPane treePane = new JScrollPane(tree);
    treePane.setViewportBorder(BorderFactory.createRaisedBevelBorder());
    p.add(treePane, BorderLayout.CENTER);
    return p;
  }

  /**
   * Returns the TreePath array from JTree, which is null rather than empty when nothing is
   * selected.
   */
  public Object getCurrentSelection() {
    return tree.getSelectionPaths();
  }

  public boolean isSelectionExists() {
    return tree.getSelectionCount() > 0;
  }

  /**
   * Reason 2 always allows closing, reason 1 only with at least one selected node, and any other
   * reason refuses.
   */
  public boolean canBeClosed(int reason) {
    return 
        (reason == 2)
    ||
        (reason == 1 && isSelectionExists());
  }

  public void notifyVisible(boolean vis) {
  }

  public void refresh() {
    tree.clearSelection();
    fireLOVSelectionChanged();
  }
}
