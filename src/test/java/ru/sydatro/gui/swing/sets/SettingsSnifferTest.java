/*
 * Checks that an ObjectsWithSettingsRootTreeNode registered as a sniffer with the SettingsManager
 * shows each object that receives settings through apply. It adds a node for the object and one
 * for its settings group, and its XML dump reads back to the applied values. The sniffer is
 * registered before apply, and tree-model inserts are awaited on the event thread before they are
 * checked.
 */
package ru.sydatro.gui.swing.sets;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.Test;

import ru.sydatro.util.sets.SettingDescription;
import ru.sydatro.util.sets.SettingsManager;
import ru.sydatro.util.sets.SettingsTest;
import ru.sydatro.util.sets.text.XMLProps;

public class SettingsSnifferTest {

    @Test
    public void appliedObjectShowsThroughTreeModelAndDumpReadsBack() throws Exception {
        ObjectsWithSettingsRootTreeNode root = new ObjectsWithSettingsRootTreeNode();
        final List inserted = new ArrayList();
        root.getTreeModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesInserted(TreeModelEvent e) { inserted.add(e.getChildren()[0].toString()); }
            public void treeNodesChanged(TreeModelEvent e) { }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { }
        });
        // Must come before apply, or the sample object would not be reported to the tree.
        SettingsManager.getManager().addObjectsWithSettingsSniffer(root);
        SettingsTest.Sample s = new SettingsTest.Sample();
        SettingsManager.getManager().apply(s);
        // The insert events arrive through the event thread, so the queue is run empty first.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("smpl", inserted.get(0));
        // The object's node is inserted first and its settings group node second.
        assertEquals(SettingsTest.GROUP, inserted.get(1));

        XMLProps xp = new XMLProps(root.toXMLString());
        SettingDescription[] sds = s.getSettings()[0].getSetsGroupDesc().getSettingsDescriptions();
        for (int i = 0; i < sds.length; i++)
            assertEquals(s.getSettings()[0].get(sds[i]), xp.getValue("smpl", SettingsTest.GROUP, sds[i]));
    }
}
