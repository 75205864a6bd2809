/*
 * Builds a Swing tree of the objects that have applied settings, in four levels: this root, one
 * node per settings name, one node per settings group, and one leaf per setting. SettingsManager
 * reports each object through notifySettingsApplied, which runs add on the event dispatch thread.
 * add keeps the root's children sorted by settings name through a binary search on objList, and
 * objList must stay in the same order as the child nodes. An object whose name is already present
 * joins that node's object set, and no new node is made for it. Mutable objects get this root as a
 * listener, so groups they add later are appended to their node. toXMLString walks the three
 * levels and writes the current value of every setting.
 */
package ru.sydatro.gui.swing.sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import ru.sydatro.util.sets.IObjectWithSettings;
import ru.sydatro.util.sets.IObjectWithSettingsMutable;
import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;
import ru.sydatro.util.sets.text.SetsNode;

/**
 * В узле данного типа (и его дочерних) собрана информация об объектах
 * (и их настройках), которые вносили настройки в менеджер 
 * настроек за всё время жизни JVM.
 */
public class ObjectsWithSettingsRootTreeNode extends DefaultMutableTreeNode 
                   implements SettingsManager.ObjectsWithSettingsSniffer, IObjectWithSettingsMutable.Listener {
/**
 * Compares objects by getSettingsName only, so two distinct objects with the same name count as
 * equal, and add merges them into one node.
 */
private final Comparator owsComparator = new Comparator() {
public int compare(Object o1, Object o2) {
IObjectWithSettings ows1 = (IObjectWithSettings)o1;
IObjectWithSettings ows2 = (IObjectWithSettings)o2;
return ows1.getSettingsName().compareTo(ows2.getSettingsName());
}
};
/**
 * Holds one object per root child, in the same order as the children, so that it can be
 * binary-searched with owsComparator.
 */
private final List objList = new ArrayList();
/**
 * The model of a tree showing this root; it is told of every inserted node.
 */
private final DefaultTreeModel treeModel = new DefaultTreeModel(this);
public DefaultTreeModel getTreeModel() { return treeModel; }

  public ObjectsWithSettingsRootTreeNode() {
  super("все настраиваемые объекты", true);
  }

synchronized public void add(IObjectWithSettings ows) {
int newIndex = Collections.binarySearch(objList, ows, owsComparator);
OWSTreeNode oTN;
  if(newIndex >= 0) {
  // The child at the matching index is that name's node, because insert and objList.add below
  // always use the same index.
  oTN = (OWSTreeNode)getChildAt(newIndex);
  oTN.addObject(ows);
  return;
  }
oTN = new OWSTreeNode(ows);
newIndex = (newIndex + 1) * -1;
insert(oTN, newIndex);
objList.add(newIndex, ows);
// The model must be told about the inserted node, or a JTree built on it would not show the node.
treeModel.nodesWereInserted(this, new int[] {newIndex});
  if(ows instanceof IObjectWithSettingsMutable) {
  IObjectWithSettingsMutable owsm = (IObjectWithSettingsMutable)ows;
  owsm.addSettingsGroupListener(this);
  }
  // Groups are added only after the object node has been reported, so their own insert events
  // refer to a node the model already knows.
  addOWSChildren(ows, oTN);
}

synchronized private void addOWSChildren(IObjectWithSettings ows, OWSTreeNode oTN) {
ISettingsGroup[] groups = ows.getSettings();
ISettingsGroup gr;
  for(int git=0; git<groups.length; git++) {
  gr = groups[git];
  addOWSGroup(oTN, gr);
  } // for git
}

synchronized private void addOWSGroup(OWSTreeNode oTN, ISettingsGroup gr) {
SGroupTreeNode gTN = new SGroupTreeNode(gr);
  oTN.add(gTN);
// The group node is reported at the index where the sorting add placed it; its setting leaves are
// then added below it in index/name order.
treeModel.nodesWereInserted(oTN, new int[] {oTN.getIndex(gTN)});
SettingDescription[] settings = gr.getSetsGroupDesc().getSettingsDescriptions();
SettingDescription sd;
SettTreeNode sdTN;
  for(int sit=0; sit<settings.length; sit++) {
  sd = settings[sit];
  sdTN = new SettTreeNode(sd);
  gTN.add(sdTN);
  } // for sit
} // addOWSGroup(OWSTreeNode oTN, ISettingsGroup gr)

/**
 * вызывается из SettingsManager.
 */
synchronized public void notifySettingsApplied(final IObjectWithSettings obj) {
  // On the event dispatch thread the node is added at once; from any other thread the add is
  // queued, so the tree model is changed only on that thread.
  if(SwingUtilities.isEventDispatchThread()) add(obj);
  else {
  SwingUtilities.invokeLater(new Runnable() {
  public void run() { add(obj); }
  });
  }
}

synchronized public OWSTreeNode getNode4OWS(IObjectWithSettings ows) {
int cCount = getChildCount();
OWSTreeNode n;
  for(int i=0; i<cCount; i++) {
  n = (OWSTreeNode)getChildAt(i);
  // Matches by equals against each node's user object, which is the first object added under that
  // name; returns null when no node matches.
  if(n.getUserObject().equals(ows)) return n;
  } // for i
return null;
}

/**
 * реализация IObjectWithSettingsMutable.Listener, 
 * требуется для получения уведомлений о добавлении новых групп настроек.
 */
synchronized public void notifySettingsGroupAdded(IObjectWithSettingsMutable src, 
                                   ISettingsGroup group) {
OWSTreeNode oTN = getNode4OWS(src);
  addOWSGroup(oTN, group);
}

/** 
 * возвращает текущее состояние данного дерева всех записанных настроечных групп всех объектов
 * в виде XML-документа
 */
public String toXMLString() {
SetsNode sd = new SetsNode();
OWSTreeNode objNode;
SGroupTreeNode grNode;
SettTreeNode sNode;
  for(int objI=0; objI<getChildCount(); objI++) {
  objNode = (OWSTreeNode)getChildAt(objI);
    for(int gI=0; gI<objNode.getChildCount(); gI++) {
    grNode = (SGroupTreeNode)objNode.getChildAt(gI);
      for(int sI=0; sI<grNode.getChildCount(); sI++) {
      sNode = (SettTreeNode)grNode.getChildAt(sI);
      // Each value is keyed by object name, group name and setting, and is read from the group
      // object held by the group node.
      sd.setValue(objNode.toString(), grNode.toString(), 
                  sNode.getSett(), 
                  grNode.getSGroup().get(sNode.getSett()));
      } // for sI
    } // for gI
  } // for objI
return sd.toXMLString();
}

//*********************************************
private static abstract class MyTreeNode extends DefaultMutableTreeNode 
                   implements Comparable {
/**
 * Marks a node that has no explicit position, so that it sorts by its text.
 */
protected static int NO_INDEX = -1;

private MyTreeNode(Object userObject, boolean allowsChildren) {
super(userObject, allowsChildren);
// DefaultMutableTreeNode keeps children null until the first insert, so an empty Vector is set
// here to let the binary search in add run on a node with no children.
children = new Vector();
}

public void add(MutableTreeNode tn) {
int newIndex = Collections.binarySearch(children, tn);
// When an equal node is found, the new one goes just after it, e.g. found at 2 gives 3; on a miss,
// -3 gives 2.
newIndex = newIndex < 0 ? (newIndex + 1) * -1 : newIndex + 1;
insert(tn, newIndex);
}

protected abstract int getSortableIndex();

/**
 * Nodes with an index come before nodes without one and sort by ascending index (index 2 against 5
 * gives -3); nodes without an index sort by their toString text.
 */
public int compareTo(Object o) {
MyTreeNode ot = (MyTreeNode)o;
int otIndex = ot.getSortableIndex();
int myIndex = getSortableIndex();
  if(otIndex != NO_INDEX) {
  if(myIndex == NO_INDEX) return 1;
  return myIndex - otIndex;
  }
  if(myIndex != NO_INDEX) return -1;
return toString().compareTo(ot.toString());
}

} // class MyTreeNode
//*********************************************
public static class OWSTreeNode extends MyTreeNode {
/**
 * Holds every object that shares this node's settings name, including the one stored as the user
 * object.
 */
private final Set objects = new HashSet();

protected OWSTreeNode(IObjectWithSettings ows) { 
super(ows, true);
objects.add(ows);
}

public Set getObjects() { return objects; }

private void addObject(IObjectWithSettings ows) { objects.add(ows); }

public IObjectWithSettings getOWS() { return (IObjectWithSettings)getUserObject(); }
protected int getSortableIndex() { return NO_INDEX; }

public String toString() { return getOWS().getSettingsName(); }
} // class OWSTreeNode
//*********************************************
public static class SGroupTreeNode extends MyTreeNode {

protected SGroupTreeNode(ISettingsGroup gr) {
super(gr, true);
}

public ISettingsGroup getSGroup() { return (ISettingsGroup)getUserObject(); }
protected int getSortableIndex() { return NO_INDEX; }

public String toString() {
return getSGroup().getSetsGroupDesc().getSettingsGroupName();
}
} // class SGroupTreeNode
//*********************************************
public static class SettTreeNode extends MyTreeNode {

protected SettTreeNode(SettingDescription sd) { 
super(sd, false);
if(sd.toString().indexOf("description is not available") > 0) {
System.out.println("sd="+sd);
throw new RuntimeException("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
}
}

public SettingDescription getSett() { return (SettingDescription)getUserObject(); }
protected int getSortableIndex() {
int i = getSett().getIndex();
return i == -1 ? NO_INDEX : i;
}

public String toString() {
SettingDescription sd = getSett();
// Appends the index in brackets when it is defined, e.g. name "size" with index 3 shows as "size
// (3)".
return sd.getName() + (sd.getIndex() != SettingDescription.NOT_DEFINED_INDEX ? (" ("+sd.getIndex()+')') : "");
}
} // class SettTreeNode
//*********************************************
} // class ObjectsWithSettingsRootTreeNode
