/*
 * JTable subclass for list-of-values tables. Each model change is wrapped in the interceptor's
 * before and after calls. Column widths are sized from model content on every layout until
 * TableUtilities reports success, and Ctrl+F11 forces a resize. Default text editors for Object,
 * Number and String are replaced by wrappers that restore the old value when an edit is rejected.
 * Date and FormattedDate get a calendar editor, and FormattedDate cells are drawn by the Object
 * renderer. Two static renderers split values at whitespace into several lines.
 */
package ru.sydatro.gui.swing.table.lov;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import ru.sydatro.gui.Utils;
import ru.sydatro.gui.swing.table.TableUtilities;
import ru.sydatro.jext.FormattedDate;

public class DefaultLOVJTable extends JTable {

    /**
     * Never null: the constructor throws before assigning a null value.
     */
    private final LOVTable.JTableChangeInterceptor chInt;

    public DefaultLOVJTable(TableModel tm, final LOVTable.JTableChangeInterceptor chInt) {
        super();
        if (chInt == null) {
            throw new RuntimeException("chInt is null!!!!");
        }
        this.chInt = chInt;
        addMouseListener(
                new MouseAdapter() {

                    public @Override
                    void mouseReleased(MouseEvent evt) {
                        if (evt.isPopupTrigger()) {
                            JTable t = DefaultLOVJTable.this;
                            Object[] path = Utils.getComponentPath(t);
                            for (int i = 0; i < path.length; i++) {
                                if (path[i] != null) {
                                    path[i] = path[i].getClass().getName();
                                }
                            }
                        }
                    }
                }
                );
        // The key stroke and the action are joined by the shared action-map key string.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.CTRL_MASK),
                "auto columns widths");
        getActionMap().put("auto columns widths",
                new AbstractAction() {

                    public void actionPerformed(ActionEvent evt) {
                        // Sizing alone does not move columns; doLayout applies the new widths.
                        setColumnSizedByModel();
                        doLayout();
                    }
                }
                );
    }

    protected @Override
    void createDefaultRenderers() {
        super.createDefaultRenderers();
        // FormattedDate cells are drawn exactly like plain Object values.
        Object defObjRend = defaultRenderersByColumnClass.get(Object.class);
        defaultRenderersByColumnClass.put(FormattedDate.class, defObjRend);
    }

    protected @Override
    void createDefaultEditors() {
        super.createDefaultEditors();
        //теперь замещаем некоторые редакторы обертками,
        //которые восстанавливают значение, если оно не принято
        Set edClasses = new HashSet(defaultEditorsByColumnClass.keySet());
        for (Iterator it = edClasses.iterator(); it.hasNext();) {
            Class valClass = (Class) it.next();
            if (valClass.equals(Object.class)
                    || valClass.equals(Number.class)
                    || valClass.equals(String.class)) {
                TableCellEditor ded = getDefaultEditor(valClass);
                // Relies on the default editors for these classes being DefaultCellEditor over a
                // JTextField, as Swing's are; any other editor type gives a ClassCastException.
                DefaultCellEditor dce = (DefaultCellEditor) ded;
                JTextField tf = (JTextField) dce.getComponent();
                DefaultLOVJTableCellEditor ned
                        = new DefaultLOVJTableCellEditor(ded, dce, tf);
                setDefaultEditor(valClass, ned);
            }
        }
        createDateCellEditor();
    }

    private void createDateCellEditor() {
        // One editor instance serves both date classes.
        JCalendarTableCellEditor ctce = new JCalendarTableCellEditor();
        setDefaultEditor(Date.class, ctce);
        setDefaultEditor(FormattedDate.class, ctce);
    }

    public @Override
    void tableChanged(TableModelEvent evt) {
        if (chInt != null) {
            // The before and after hooks bracket the super call, which updates the table's rows
            // and selection for the event.
            chInt.beforeJTableChange(this, evt);
            super.tableChanged(evt);
            chInt.afterJTableChange(this, evt);
        } else {
            super.tableChanged(evt);
        }
        // While widths are still untuned, for example when the model started empty, each change
        // that leaves rows makes layout retry the sizing.
        if (columnSizesNeedTune
                && getModel().getRowCount() > 0) {
            doLayout();
        }
    }

    protected boolean setColumnSizedByModel() {
        return TableUtilities.setColumnSizesByModel(this);
    }
    /**
     * Cleared once setColumnSizesByModel returns true; nothing shown sets it back to true.
     */
    private boolean columnSizesNeedTune = true;

    public @Override
    void doLayout() {
        if (columnSizesNeedTune) {
            boolean tuned = setColumnSizedByModel();
            // A false result keeps the flag set, so the next layout tries again.
            columnSizesNeedTune = !tuned;
        }
        super.doLayout();
    }

    public static class MultiLineCellRendererTA extends JTextArea
            implements TableCellRenderer {

        public MultiLineCellRendererTA() {
            setLineWrap(true);
            setWrapStyleWord(true);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Selection colors come first; an editable focused cell then overrides them with the
            // UIManager focus colors.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            setFont(table.getFont());
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    setForeground(UIManager.getColor("Table.focusCellForeground"));
                    setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(new EmptyBorder(1, 2, 1, 2));
            }
            // Only a space triggers the split, but StringTokenizer also splits at tabs and
            // newlines: "New York City" becomes three lines, "New", "York" and "City".
            if (value != null) {
                if (value.toString().indexOf(' ') >= 0) {
                    String s = value.toString();
                    StringBuilder sb = new StringBuilder(s.length() + 4);
                    StringTokenizer st = new StringTokenizer(s);
                    while (st.hasMoreTokens()) {
                        String ns = st.nextToken();
                        if (sb.length() > 0) {
                            sb.append('\n');
                        }
                        sb.append(ns);
                    }
                    value = sb.toString();
                }
            }
            // Null is shown as empty text.
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }

    public static class MultiLineCellRendererHTML extends DefaultTableCellRenderer
            implements TableCellRenderer {

        public MultiLineCellRendererHTML() {
            setOpaque(true);
        }

        public @Override
        Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Example: "a b" becomes "<HTML> a<BR> b </HTML>". Values without a space pass through
            // unchanged.
            if (value != null) {
                if (value.toString().indexOf(' ') >= 0) {
                    String s = value.toString();
                    StringBuilder sb = new StringBuilder(s.length() + 4);
                    sb.append("<HTML> ");
                    int headLength = sb.length();
                    StringTokenizer st = new StringTokenizer(s);
                    while (st.hasMoreTokens()) {
                        String ns = st.nextToken();
                        // Comparing with headLength keeps the first token from getting a leading
                        // break.
                        if (sb.length() > headLength) {
                            sb.append("<BR> ");
                        }
                        sb.append(ns);
                    }
                    sb.append(" </HTML>");
                    value = sb.toString();
                }
            }
            return super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
        }
    }
}
