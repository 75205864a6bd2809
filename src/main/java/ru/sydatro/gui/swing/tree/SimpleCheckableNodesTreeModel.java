/*
 * Wraps another tree model, passing navigation to it, and reads the check, editable and enabled
 * states from nodes that implement CheckableTreeValue; any other node reports false for all three
 * and cannot be changed. setChecked accepts a node or a TreePath, changes only nodes that are both
 * enabled and editable, and re-reads the state afterwards. Only a real change is announced, as a
 * treeNodesChanged event sent to the listeners in the listener list the superclass chose.
 */
package ru.sydatro.gui.swing.tree;

import java.util.HashSet;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Реализация {@link CheckableNodesTreeModel} поверх обёрнутой модели,
 * узлы которой реализуют {@link CheckableTreeValue}.
 */
public class SimpleCheckableNodesTreeModel
   extends    TreeModelWrapper 
   implements CheckableNodesTreeModel
{
   public SimpleCheckableNodesTreeModel( 
         TreeModel       treeModel,
         EventListenerList ref2WrappedELL )
   {
      // If the wrapped model is an AbstractTreeModel the superclass uses that model's own listener
      // list and the passed list is ignored.
      super( treeModel, ref2WrappedELL );
   }
   
   public static Object getNodeFromNodeOrTreePath( Object nodeOrTreePath ) 
   {
      // A TreePath stands for its last component; anything else is already the node.
      return
         ( nodeOrTreePath instanceof TreePath ) 
         ?
         ( (TreePath)nodeOrTreePath ).getLastPathComponent()
         : 
         nodeOrTreePath;
   }
   
   /** @see CheckableTreeValue#isChecked() */
   public boolean isChecked( Object nodeOrTreePath )
   {
      Object node = getNodeFromNodeOrTreePath( nodeOrTreePath );
      if ( node instanceof CheckableTreeValue ) {
         return ( (CheckableTreeValue)node).isChecked();
      }
      return false;
   }

   /** @see CheckableTreeValue#isEditable() */
   public boolean isEditable( Object nodeOrTreePath )
   {
      Object node = getNodeFromNodeOrTreePath( nodeOrTreePath );
      if ( node instanceof CheckableTreeValue ) {
         return ( (CheckableTreeValue)node).isEditable();
      }
      return false;
   }
   
   public boolean setChecked( Object nodeOrTreePath, boolean checkVal )
   {
      TreePath tp = null;
      Object node;
      if ( nodeOrTreePath instanceof TreePath ) {
         tp = (TreePath)nodeOrTreePath;
         node = tp.getLastPathComponent(); 
      } else {
         node = nodeOrTreePath;
      }
      // Enabled and editable are both required; a disabled but editable node is left as it is and
      // false is returned.
      if ( isEnabled( node ) && isEditable( node ) ) {
         boolean oldVal = isChecked( node );
         if ( oldVal != checkVal ) {
            // Going through doSetChecked lets a subclass replace how the state is stored.
            doSetChecked( node, checkVal );
            boolean newVal = isChecked( node );
            // The state is read again because doSetChecked may leave it unchanged, in which case
            // no event is fired and false is returned.
            if ( oldVal ^ newVal ) {
               if ( tp == null ) {
                  // When only a node was given, its path is found by a depth-first search from the
                  // root of this model.
                  tp = TreeModelUtils.getTreePath4Node( this, node );
               }
               fireCheckStateChanged( tp );
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Переопределить в классах-потомках, если нужен нестандартный 
    * механизм установки состояния узла. */
   protected void doSetChecked( Object node, boolean checkVal ) {
      // Nodes that are not CheckableTreeValue are left untouched, and setChecked then reports no
      // change.
      if ( node instanceof CheckableTreeValue) {
         ( (CheckableTreeValue)node).setChecked( checkVal );
      }
      
   }
   
   public boolean isEnabled( Object nodeOrTreePath )
   {
      Object node = getNodeFromNodeOrTreePath( nodeOrTreePath );
      if ( node instanceof CheckableTreeValue ) {
         return ( (CheckableTreeValue)node).isEnabled();
      }
      return false;
   }
   
   public boolean changeCheck4Path( TreePath tp )
   {
      // Toggles: a checked node is asked to become unchecked and the reverse, with the same
      // enabled and editable rules as setChecked.
      return setChecked( tp, !isChecked( tp ) );
   }

   private Set suppressedChangedPaths = new HashSet(); 
   
   /**
    * Оповещение слушателей об изменении {@code check}'а узла. */
   protected void fireCheckStateChanged( TreePath tp )
   {
      TreeModelEvent evt;
      // A node with a parent is reported as a child of that parent, its index taken from the
      // wrapped model.
      TreePath pp = tp.getParentPath();
      if ( pp != null ) {
         evt = new TreeModelEvent( 
                  this, 
                  tp.getParentPath(), 
                  new int[] { 
                     wrapped.getIndexOfChild( 
                        tp.getParentPath().getLastPathComponent(),
                        tp.getLastPathComponent() ) }, 
                  new Object[] { tp.getLastPathComponent() } );
      } 
      else {
         // The root has no parent, so it is reported by its path alone with no child indices.
         evt = new TreeModelEvent( this, tp );
      }
      fireTreeModelEvent( evt );
   }

}
