/*
 * Read-only view of one SettingDescription: a name field and an index field at the top, and tabs
 * below for the description and the default value. setSettingDescription fills all four fields, or
 * blanks them when given null.
 */
package ru.sydatro.gui.swing.sets;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.sydatro.util.sets.SettingDescription;

public class SettDescPanel extends JPanel {
private JTextField nameField, indexField;
private JTextArea descArea, defValArea;

public SettDescPanel() {
super(new BorderLayout(7, 7));

JPanel namePanel = new JPanel(new BorderLayout(3, 3));
namePanel.add(new JLabel(" Название:"), BorderLayout.WEST);
nameField = new JTextField(20);
nameField.setEditable(false);
namePanel.add(nameField, BorderLayout.CENTER);

JPanel indexPanel = new JPanel(new BorderLayout(3, 3));
indexPanel.add(new JLabel("Индекс:"), BorderLayout.WEST);
indexField = new JTextField(3);
indexField.setEditable(false);
indexPanel.add(indexField, BorderLayout.CENTER);
JPanel titlePanel = new JPanel(new BorderLayout(4, 4));
titlePanel.add(namePanel, BorderLayout.CENTER);
titlePanel.add(indexPanel, BorderLayout.EAST);

descArea = new JTextArea();
descArea.setRows(8);
descArea.setWrapStyleWord(true);
descArea.setLineWrap(true);
descArea.setEditable(false);
JScrollPane sb = new JScrollPane(descArea); 
defValArea = new JTextArea();
defValArea.setRows(8);
defValArea.setLineWrap(true);
defValArea.setWrapStyleWord(true);
defValArea.setEditable(false);

JTabbedPane bottomTabPane = new JTabbedPane();
bottomTabPane.addTab("Описание", sb);
bottomTabPane.addTab("Значение \"по-умолчанию\"", new JScrollPane(defValArea));

add(titlePanel, BorderLayout.NORTH);
// Added at position 0 with no constraint, which BorderLayout treats as the centre, so the tabs
// fill the space below the title row.
add(bottomTabPane, 0);
} // SettDescPanel

public void setSettingDescription(SettingDescription sd) {
  if(sd != null) {
  nameField.setText(sd.getName());
  // An undefined index is shown as an empty field rather than a number.
  indexField.setText(sd.getIndex() != SettingDescription.NOT_DEFINED_INDEX ? String.valueOf(sd.getIndex()) : "");
  descArea.setText(sd.getDescription());
  defValArea.setText(sd.getDefaultValue().toString());
  } else {
  nameField.setText("");
  indexField.setText("");
  descArea.setText("");
  defValArea.setText("");
  }
}

} // SettDescPanel
