/*
 * Builds a list-of-values tree whose JTree shows the caller's model through an FltTreeModelAdapter
 * driven by a filter component's objects filter. The static factories supply a
 * DefaultTreeFilterComponent, while the public constructor accepts any filter component. The
 * visual component stacks the filter's own widget above the scrolling tree panel from LOVTree.
 */
package ru.sydatro.gui.swing.tree.lov;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.TreeModel;

import ru.sydatro.gui.swing.tree.flt.DefaultTreeFilterComponent;
import ru.sydatro.gui.swing.tree.flt.FltTreeModelAdapter;
import ru.sydatro.gui.swing.tree.flt.TreeFilterComponent;

public class FltLOVTree extends LOVTree {
  protected final TreeFilterComponent filterComp;
  
  public static FltLOVTree createFltLOVTree(TreeModel treeModel, int selectionMode) {
    final TreeFilterComponent filterComp = new DefaultTreeFilterComponent();
    // A null JTreeFactory makes LOVTree fall back to its default tree.
    return new FltLOVTree(treeModel, selectionMode, null, filterComp);
  }

  public static FltLOVTree createFltLOVTree(TreeModel treeModel, int selectionMode, JTreeFactory jTreeFactory) {
    final TreeFilterComponent filterComp = new DefaultTreeFilterComponent();
    return new FltLOVTree(treeModel, selectionMode, jTreeFactory, filterComp);
  }

  public FltLOVTree(TreeModel treeModel, int selectionMode, JTreeFactory jTreeFactory, TreeFilterComponent filterComp) {
    super(createFltTreeModelAdapter(filterComp, treeModel), selectionMode, jTreeFactory);

    this.filterComp = filterComp;
  }

  public JComponent getVisualComponent() {
    final JPanel p = new JPanel(new BorderLayout());
    p.add(filterComp.getVisualComponent(), BorderLayout.NORTH);
    p.add(super.getVisualComponent(), BorderLayout.CENTER);
    return p;
  }

  /**
   * Static because it runs inside the super() call, before this object's fields are assigned.
   */
  private static FltTreeModelAdapter createFltTreeModelAdapter(TreeFilterComponent filterComp, TreeModel treeModel) {
    return new FltTreeModelAdapter(treeModel, filterComp.getObjectsFilter());
  }
}
