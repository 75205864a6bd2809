/*
 * Window that shows a SettingsSnifferPanel built over one root node and offers a File menu with a
 * Save action. Saving writes the root's XML to a file that the user picks. The constructor sizes
 * the window, centres it and makes it visible.
 */
package ru.sydatro.gui.swing.sets;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.env.ApplicationEnvironment;
import ru.sydatro.gui.Utils;
import ru.sydatro.gui.swing.io.ExampleFileFilter;
import ru.sydatro.util.FileMng;

public class SettingsSnifferFrame extends JFrame implements ApplicationEnvironment.Plugin { 
/**
 * Shared with the panel, which registers it with SettingsManager; save2File reads its XML.
 */
private final ObjectsWithSettingsRootTreeNode root = new ObjectsWithSettingsRootTreeNode();

public SettingsSnifferFrame() {
super("Настраиваемые установки используемых объектов приложения.");
SettingsSnifferPanel sp = new SettingsSnifferPanel(new ObjsSettPanel(), root);
 getContentPane().add(sp, BorderLayout.CENTER);

Action saveAction = new AbstractAction("Сохранить") {
public void actionPerformed(ActionEvent evt) {
save2File();
}
};

JMenuBar mb = new JMenuBar();
setJMenuBar(mb);
JMenu fileMenu = new JMenu("Файл");
mb.add(fileMenu);
fileMenu.add(saveAction);

setSize(730, 520);
Utils.centerWindowOverDesktop(this);
// The frame shows itself, so creating it is enough to open the window.
setVisible(true);
}

private void save2File() {
ApplicationEnvironment.getCreatedApplicationEnvironment();
// The chooser starts in the process's working directory.
String applDir = System.getProperty("user.dir");
JFileChooser fc = new JFileChooser(applDir);
fc.setDialogType(JFileChooser.SAVE_DIALOG);
fc.setDialogTitle("Сохранение текущих настроек в файл.");
fc.setFileHidingEnabled(true);
fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
ExampleFileFilter filter = new ExampleFileFilter();
 filter.addExtension("xml");
 filter.setDescription("xml-файл настроек");
fc.setFileFilter(filter);
int returnVal = fc.showSaveDialog(this);
  if(returnVal == JFileChooser.APPROVE_OPTION) {
  File f = fc.getSelectedFile();
  String fullPath = f.getAbsolutePath();
  // The extension is added only when ".xml" appears nowhere in the path, e.g. "conf" becomes
  // "conf.xml"; the file is checked for existence after that.
  if(fullPath.indexOf(".xml") < 0) f = new File(fullPath += ".xml");
    if(f.exists()) {
    int r = JOptionPane.showConfirmDialog(this, "Перезаписать существующий файл \""+f+"\"", 
                                          "Внимание!", JOptionPane.YES_NO_OPTION,
                                          JOptionPane.WARNING_MESSAGE);
      // Any answer other than Yes, including closing the dialog, cancels the save.
      if(r != JOptionPane.YES_OPTION) return;
    }
  String xmlStr = root.toXMLString();
    try {
    // Writes to fullPath, which already carries any ".xml" suffix added above.
    FileMng.writeString2File(xmlStr, fullPath, false);
    } catch(IOException ex) {
    // An IOException is rethrown wrapped, with the target file in the message.
    throw new UnexpectedNestedException(this, "Проблема во время сохранения настроек в файле \""+f+'"', ex);
    }
  }
}


} // class SettingsSnifferFrame
