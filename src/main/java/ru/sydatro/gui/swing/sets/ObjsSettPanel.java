/*
 * Shows one selected setting: the top pane describes it, the bottom pane lists the objects that
 * have it and shows the current value for the object picked in that list. setObjsSett stores the
 * setting and group, refills the list and selects its first entry. That selection fires
 * refreshSettVal, which fills the value area.
 */
package ru.sydatro.gui.swing.sets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.sydatro.util.sets.IObjectWithSettings;
import ru.sydatro.util.sets.ISettingsGroup;
import ru.sydatro.util.sets.SettingDescription;

public class ObjsSettPanel extends JSplitPane {
private final SettDescPanel sdPanel = new SettDescPanel();
private final DefaultListModel objListModel;
private final JList objList;
private final JTextArea currObjSVArea;
/**
 * currSD and currGroup are set by setObjsSett and read by refreshSettVal; both are null when
 * nothing is selected.
 */
private SettingDescription currSD;
private ISettingsGroup currGroup;

  public ObjsSettPanel() {
  super(JSplitPane.VERTICAL_SPLIT);

  setLeftComponent(sdPanel);
  JPanel objectsListPanel = new JPanel(new BorderLayout());
  objectsListPanel.setBorder(BorderFactory.createTitledBorder("объекты, имеющие эту установку:"));
  objListModel = new DefaultListModel();
  objList = new JList(objListModel);
  objList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  objList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
    // Runs on every selection change, including the one made in code by setObjsSett.
    refreshSettVal();
    }
  });
  JScrollPane sp = new JScrollPane(objList);
  sp.setPreferredSize(new Dimension(80, 400));
  objectsListPanel.add(sp, BorderLayout.CENTER);
  JPanel valuePanel = new JPanel(new BorderLayout());
  valuePanel.setBorder(BorderFactory.createTitledBorder("значение установки для выбранного объекта:"));
  currObjSVArea = new JTextArea();
  currObjSVArea.setRows(8);
  currObjSVArea.setLineWrap(true);
  currObjSVArea.setWrapStyleWord(true);
  currObjSVArea.setEditable(false);
  valuePanel.add(new JScrollPane(currObjSVArea), BorderLayout.CENTER);
  JSplitPane bottomPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, objectsListPanel, valuePanel);
  bottomPanel.setDividerLocation(100);
  setRightComponent(bottomPanel);
  setDividerLocation(140);
  }

public void setObjsSett(SettingDescription sd, ISettingsGroup sGroup, Set objects) {
// The list is emptied first, so it holds only the objects of the new setting.
objListModel.clear();
currSD = sd;
currGroup = sGroup;
  if(sd != null) {
  sdPanel.setSettingDescription(sd);
  Iterator it = objects.iterator();
  while(it.hasNext()) objListModel.addElement(it.next());
    // Selecting the first entry in code fires the listener, so the value appears without a click.
    if(!objects.isEmpty()) objList.getSelectionModel().setSelectionInterval(0, 0);
  } else sdPanel.setSettingDescription(null);
}

synchronized private void refreshSettVal() {
  if(currSD != null && currGroup != null) {
  int sind = objList.getSelectedIndex();
    if(sind >= 0) {
    IObjectWithSettings ows = (IObjectWithSettings)objListModel.elementAt(sind);
      if(ows != null) {
      // The value is read from the selected object's own group of the same name as the group of
      // the selected tree node.
      ISettingsGroup grp = currGroup;
      // Falls back to currGroup when no group of the selected object has the same name; if several
      // match, the last one is used.
      ISettingsGroup[] groups = ows.getSettings();
      String grpName = currGroup.getSetsGroupDesc().getSettingsGroupName();
      for(int i=0; i<groups.length; i++)
        if(grpName.equals(groups[i].getSetsGroupDesc().getSettingsGroupName())) grp = groups[i];
      Object sv = grp.get(currSD);
      currObjSVArea.setText(sv.toString());
      return;
      }
    }
  }
// Reached when there is no setting, no group or no selection; the value area is then blanked.
currObjSVArea.setText("");
} // refreshSettVal()
} // ObjsSettPanel
