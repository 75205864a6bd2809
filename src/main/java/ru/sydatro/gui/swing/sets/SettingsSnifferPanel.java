/*
 * Places a JTree over the root's model on the left and an ObjsSettPanel on the right. The
 * constructor registers the root with SettingsManager, so objects that apply settings appear in
 * the tree as they are reported. When a setting leaf is selected, the listener takes the object
 * node and the group node from the selection path and passes the setting, the group and the object
 * set to the panel. Any other selection, or none, blanks the panel.
 */
package ru.sydatro.gui.swing.sets;

import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;

public class SettingsSnifferPanel extends JSplitPane {
private final ObjectsWithSettingsRootTreeNode root;
private final JTree objectsTree;
private final ObjsSettPanel objsSettPanel;
  public SettingsSnifferPanel(ObjsSettPanel objsPanel, ObjectsWithSettingsRootTreeNode root) {
  super(JSplitPane.HORIZONTAL_SPLIT);
  
  this.objsSettPanel = objsPanel;
  this.root = root;
  // Reports that arrive off the event dispatch thread are queued by the root, so the model is
  // changed only on that thread.
  SettingsManager.getManager().addObjectsWithSettingsSniffer(this.root);
  objectsTree = new JTree(root.getTreeModel());
  objectsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  objectsTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
    public void valueChanged(TreeSelectionEvent e) {
    TreePath sp = objectsTree.getSelectionModel().getSelectionPath();
      if(sp != null) {
      Object o = sp.getLastPathComponent();
        if(o instanceof ObjectsWithSettingsRootTreeNode.SettTreeNode) {
        // the last node is the terminal node of one setting: root / object / group / setting
        ObjectsWithSettingsRootTreeNode.SettTreeNode stn = (ObjectsWithSettingsRootTreeNode.SettTreeNode)o;
        SettingDescription sd = stn.getSett();
        // Setting leaves sit only at depth 3, so path positions 1 and 2 are always the object node
        // and the group node.
        ObjectsWithSettingsRootTreeNode.OWSTreeNode owsTN = (ObjectsWithSettingsRootTreeNode.OWSTreeNode)sp.getPathComponent(1);
        Set owsObjs = owsTN.getObjects();
        ObjectsWithSettingsRootTreeNode.SGroupTreeNode sgTN = (ObjectsWithSettingsRootTreeNode.SGroupTreeNode)sp.getPathComponent(2);
        ISettingsGroup sGroup = sgTN.getSGroup();
        objsSettPanel.setObjsSett(sd, sGroup, owsObjs);
        return;
        }
      }
    // A null setting blanks the panel; setObjsSett never reads the null object set in that case.
    objsSettPanel.setObjsSett(null, null, null);
    }
  });
  JScrollPane treeSP = new JScrollPane(objectsTree);
  setLeftComponent(treeSP);
  setDividerLocation(280);
  setRightComponent(objsSettPanel);
  }
} // SettingsSnifferPanel
