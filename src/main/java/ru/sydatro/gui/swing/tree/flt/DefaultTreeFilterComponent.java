/*
 * Holds a SimpleObjectsFilter and a 16-column text field; every insert, removal or change in the
 * field's document copies the current text into the filter as its substring, and empty text is
 * passed as null. getVisualComponent puts that field beside a label in a new panel.
 */
package ru.sydatro.gui.swing.tree.flt;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.sydatro.util.flt.ObjectsFilter;
import ru.sydatro.util.flt.SimpleObjectsFilter;

public class DefaultTreeFilterComponent implements TreeFilterComponent
{
   protected final SimpleObjectsFilter filter;
   protected final JTextField filterField;

   public DefaultTreeFilterComponent()
   {
      this.filter      = new SimpleObjectsFilter();
      this.filterField = new JTextField( 16 );
      filterField.getDocument().addDocumentListener( new DocumentListener() {
         private void set() {
            String s = getFilterField().getText();
            // Empty text becomes null rather than an empty substring.
            filter.setSubStr( s.length() == 0 ? null : s );
         }
         public void changedUpdate( DocumentEvent e ) {
            set();
         }

         public void insertUpdate( DocumentEvent e ) {
            set();
         }

         public void removeUpdate( DocumentEvent e ) {
            set();
         }
      } );

   }

   public JTextField getFilterField() {
      return filterField;
   }

   public ObjectsFilter getObjectsFilter()
   {
      return filter;
   }

   public JComponent getVisualComponent()
   {
      // The horizontal gap of 4 pixels separates the label from the field.
      JPanel ret = new JPanel( new BorderLayout( 4, 0 ) );
      JLabel label = new JLabel( " подстрока:" );
      JTextField f = getFilterField();
      ret.add( label, BorderLayout.WEST );
      // The field object is shared, and a Swing component has one parent, so a later call moves it
      // into the newer panel.
      ret.add( f, BorderLayout.CENTER );
      label.setLabelFor( f );
      // The mnemonic is the first letter of the label text, and setLabelFor makes it focus the
      // field.
      label.setDisplayedMnemonic( 'п' );
      return ret;
   }

}
