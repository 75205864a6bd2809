/*
 * A mouse listener that registers itself on the given JTree when constructed and stays until
 * done() removes it. When a click has exactly the configured count (two by default), it finds the
 * row under the pointer and asks a CheckableNodesTreeModel to toggle that node's check; other
 * model types are ignored.
 */
package ru.sydatro.gui.swing.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CheckableTreeController extends MouseAdapter
{
   public static final int DEFAULT_CHECK_CLICK_COUNT = 2;
   
   private final JTree      tree;
   private final int        clickCount;
   
   public CheckableTreeController( JTree tree ) {
      this( tree, DEFAULT_CHECK_CLICK_COUNT );
   }
   
   public CheckableTreeController( JTree tree, int clickCount )
   {
      this.tree       = tree;
      this.clickCount = clickCount;
      tree.addMouseListener( this );
   }
   
   public void done() {
      tree.removeMouseListener( this );
   }
   
   @Override
   public void mouseClicked( MouseEvent e )
   {
      // The count must match exactly, so with the default of 2 both a single click and a triple
      // click are ignored.
      if ( e.getClickCount() != clickCount ) {
         return;
      }
      int x   = e.getX();
      int y   = e.getY();
      int row = tree.getRowForLocation( x, y );
      // A click outside every row gives row -1, for which getPathForRow returns null.
      TreePath path = tree.getPathForRow( row );
      if ( path != null ) {
         TreeModel tm = tree.getModel();
         if ( tm instanceof CheckableNodesTreeModel) {
            CheckableNodesTreeModel stm = (CheckableNodesTreeModel)tm;
            // The tree is revalidated and repainted here only when the toggle succeeded on row 0;
            // for other rows nothing is repainted by this method.
            if ( stm.changeCheck4Path( path ) && row == 0 ) {
               tree.revalidate();
               tree.repaint();
            }
         }
      }

   } // mouseClicked( MouseEvent )
   
} // class CheckableTreeController
