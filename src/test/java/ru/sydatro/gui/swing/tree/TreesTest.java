/*
 * Covers tree models layered over other models. FltTreeModelAdapter filters a DefaultTreeModel by
 * substring and follows inserts, removals and structure changes in it. AggregatorsTreeModel
 * exposes a SimpleAggregator hierarchy by node values. SimpleCheckableNodesTreeModel toggles
 * CheckableTreeValue nodes of that model and fires a change event. LOVTree passes its selection
 * mode to its JTree and reports selection changes. The children helper prints a node's children by
 * their toString with no separator.
 */
package ru.sydatro.gui.swing.tree;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.junit.Test;

import ru.sydatro.gui.swing.lov.LOVComponent;
import ru.sydatro.gui.swing.lov.LOVSelectionListener;
import ru.sydatro.gui.swing.tree.flt.FltTreeModelAdapter;
import ru.sydatro.gui.swing.tree.lov.LOVTree;
import ru.sydatro.util.datalg.tree.SimpleAggregator;
import ru.sydatro.util.flt.SimpleObjectsFilter;

public class TreesTest {

    static String children(javax.swing.tree.TreeModel m, Object parent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.getChildCount(parent); i++)
            sb.append(m.getChild(parent, i));
        return sb.toString();
    }

    /**
     * A checkable value that is always editable and enabled, shown by its name.
     */
    static class Check implements CheckableTreeValue {
        final String name;
        boolean checked;
        Check(String name) { this.name = name; }
        public String toString() { return name; }
        public boolean isChecked() { return checked; }
        public boolean isEditable() { return true; }
        public void setChecked(boolean c) { checked = c; }
        public boolean isEnabled() { return true; }
    }

    @Test
    public void filteredTreeKeepsOrderCheckableNodesToggleAndAggregatorsShow() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("r");
        DefaultTreeModel model = new DefaultTreeModel(root);
        root.add(new DefaultMutableTreeNode("a"));
        root.add(new DefaultMutableTreeNode("b"));
        SimpleObjectsFilter filter = new SimpleObjectsFilter();
        FltTreeModelAdapter flt = new FltTreeModelAdapter(model, filter);
        filter.setSubStr("b");
        model.insertNodeInto(new DefaultMutableTreeNode("c"), root, 2);
        model.insertNodeInto(new DefaultMutableTreeNode("bb"), root, 0);
        // The base children are bb, a, b, c; with "b" only bb and b pass, printing "bbb".
        assertEquals("bbb", children(flt, flt.getRoot()));
        model.insertNodeInto(new DefaultMutableTreeNode("ab"), (DefaultMutableTreeNode) root.getChildAt(1), 0);
        // Adding the matching child "ab" under "a" makes "a" visible, so a parent is kept when any
        // descendant matches.
        assertEquals("bbab", children(flt, flt.getRoot()));
        model.nodeChanged(root);
        filter.setSubStr(null);
        // A null substring lets every child through: bb, a, b, c.
        assertEquals("bbabc", children(flt, flt.getRoot()));
        root.remove(0);
        // root.remove bypasses the model's events, so nodeStructureChanged is what tells the
        // adapter that bb is gone.
        model.nodeStructureChanged(root);
        assertEquals("abc", children(flt, flt.getRoot()));

        SimpleAggregator top = new SimpleAggregator("top");
        Check checkX = new Check("x");
        SimpleAggregator x = new SimpleAggregator(checkX);
        top.addChild(x);
        x.addChild(new SimpleAggregator("y"));
        top.addChild(new SimpleAggregator("z"));
        AggregatorsTreeModel aggr = new AggregatorsTreeModel(top);
        assertEquals("top", aggr.getRoot());
        // Nodes are the aggregators' values, not the aggregators: "x" and "z" print here because
        // checkX's toString is "x".
        assertEquals("xz", children(aggr, "top"));
        assertEquals("y", children(aggr, checkX));
        assertTrue(aggr.isLeaf("z"));
        assertEquals(1, aggr.getIndexOfChild("top", "z"));

        SimpleCheckableNodesTreeModel checkable = new SimpleCheckableNodesTreeModel(aggr, null);
        final List<TreePath> changed = new ArrayList<TreePath>();
        checkable.addTreeModelListener(new javax.swing.event.TreeModelListener() {
            public void treeNodesChanged(javax.swing.event.TreeModelEvent e) { changed.add(e.getTreePath()); }
            public void treeNodesInserted(javax.swing.event.TreeModelEvent e) { }
            public void treeNodesRemoved(javax.swing.event.TreeModelEvent e) { }
            public void treeStructureChanged(javax.swing.event.TreeModelEvent e) { }
        });
        // Toggling checkX through its path returns true, checks it and fires one nodesChanged
        // event.
        assertTrue(checkable.changeCheck4Path(new TreePath(new Object[] { "top", checkX })));
        assertTrue(checkable.isChecked(checkX));
        assertEquals(1, changed.size());
        // For "z", a plain String rather than a CheckableTreeValue, the call returns false.
        assertFalse(checkable.changeCheck4Path(new TreePath(new Object[] { "top", "z" })));
    }

    @Test
    public void lovTreeAppliesSelectionModeAndReportsSelection() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("r");
        root.add(new DefaultMutableTreeNode("a"));
        root.add(new DefaultMutableTreeNode("b"));
        LOVTree lov = new LOVTree(new DefaultTreeModel(root), TreeSelectionModel.SINGLE_TREE_SELECTION);
        final List<LOVComponent> events = new ArrayList<LOVComponent>();
        lov.addLOVSelectionListener(new LOVSelectionListener() {
            public void notifyLOVSelectionChanged(LOVComponent c) { events.add(c); }
        });
        assertEquals(TreeSelectionModel.SINGLE_TREE_SELECTION, lov.getJTree().getSelectionModel().getSelectionMode());
        lov.getJTree().setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(1) }));
        // Selecting a path in the JTree produces exactly one LOV selection event.
        assertEquals(1, events.size());
        // With a node selected, canBeClosed returns true.
        assertTrue(lov.canBeClosed(1));
    }
}
