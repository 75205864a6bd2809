/*
 * Wraps a default text cell editor and delegates every call to it. It also remembers the value the
 * cell held when editing began. When the delegate refuses to stop, for example on text it cannot
 * convert, the text is reset to that value and the stop is retried, so editing ends on the old
 * value instead of staying stuck. Losing focus triggers the same stop-or-revert path.
 */
package ru.sydatro.gui.swing.table.lov;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

    /**
     * Этот редактор изменения значений в таблице сам принимает значения
     * по завершении редактирования.
     */
class DefaultLOVJTableCellEditor implements TableCellEditor {

        protected final TableCellEditor ded;
        protected final DefaultCellEditor dce;
        protected final JTextField tf;
        /**
         * Set each time editing starts; null is restored as empty text.
         */
        private Object oldValue;

        protected DefaultLOVJTableCellEditor(TableCellEditor ded,
                                             DefaultCellEditor dce,
                                             JTextField tf) {
          this.ded = ded;
          this.dce = dce;
          this.tf = tf;
          tf.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            public void focusLost(FocusEvent e) {
              // If the stop still fails after stopCellEditing's own revert, the old text is put
              // back once more.
              if (!stopCellEditing()) {
                  DefaultLOVJTableCellEditor.this.tf.setText((oldValue != null)
                                            ? oldValue.toString() : "");
              }
            }
          });
        }

        public void addCellEditorListener(CellEditorListener l) {
          ded.addCellEditorListener(l);
        }
        public void cancelCellEditing() {
          ded.cancelCellEditing();
        }
        public Object getCellEditorValue() {
          return ded.getCellEditorValue();
        }
        public boolean isCellEditable(EventObject anEvent) {
          return ded.isCellEditable(anEvent);
        }
        public void removeCellEditorListener(CellEditorListener l) {
          ded.removeCellEditorListener(l);
        }
        public boolean shouldSelectCell(EventObject anEvent) {
          return ded.shouldSelectCell(anEvent);
        }
        public boolean stopCellEditing() {
          // On refusal the text is reverted and the stop retried; the method returns false only if
          // the delegate rejects even the original text.
          boolean ret = ded.stopCellEditing();
          if (ret == false) {
               tf.setText((oldValue != null) ? oldValue.toString() : "");
               return ded.stopCellEditing();
          }
          return true;
        }

        public Component getTableCellEditorComponent( JTable table,
                                                      Object value,
                                                      boolean isSelected,
                                                      int row, int column ) {
          oldValue = value;
          final Component ret = ded.getTableCellEditorComponent(
                                          table, value, isSelected, row, column);
          if (ret instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent)ret;
            // All text is selected, so typing replaces the value instead of appending to it.
            tc.getCaret().setSelectionVisible(true);
            tc.selectAll();
          }
          // Focus is requested later, once the table has added the editor component to itself.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               ret.requestFocus();
            }
          });
          return ret;
        }
    }
