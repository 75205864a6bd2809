package ru.sydatro.gui.swing.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** 
 * "Обёртка"
 * над {@link javax.swing.tree.TreeModel TreeModel}, 
 * с поддержкой {@code EventListenerList} базового
 * {@link AbstractTreeModel AbstractTreeModel}. */ 
public abstract class TreeModelWrapper implements TreeModel 
{
   /**
    * Every TreeModel call, including listener registration, goes to wrapped.
    */
   protected final TreeModel         wrapped;
   protected final EventListenerList ref2WrappedELL;

   protected TreeModelWrapper( 
         TreeModel       wrapped, 
         EventListenerList ref2WrappedELL )
   {
      this.wrapped  = wrapped;
      // For an AbstractTreeModel its own listener list is used and the argument is ignored.
      // Otherwise the caller must pass the list in which the wrapped model stores listeners.
      // Events fired here reach only listeners in that list.
      if ( wrapped instanceof AbstractTreeModel ) {
         this.ref2WrappedELL = ( (AbstractTreeModel)wrapped ).listenerList;
      } else {
         this.ref2WrappedELL = ref2WrappedELL;
      }
   }

   public Object getRoot() {
      return wrapped.getRoot();
   }

   public Object getChild( Object parent, int index ) {
      return wrapped.getChild( parent, index );
   }

   public int getChildCount( Object parent ) {
      return wrapped.getChildCount( parent );
   }

   public boolean isLeaf( Object node ) {
      return wrapped.isLeaf( node );
   }

   public void valueForPathChanged( TreePath path, Object newValue ) {
      wrapped.valueForPathChanged( path, newValue );
   }

   public int getIndexOfChild( Object parent, Object child ) {
      return wrapped.getIndexOfChild( parent, child );
   }

   public void addTreeModelListener( TreeModelListener l ) {
      wrapped.addTreeModelListener( l );
   }

   public void removeTreeModelListener( TreeModelListener l ) {
      wrapped.removeTreeModelListener( l );
   }
   
   
   /** 
    * Рассылает событие {@code evt} как {@code treeNodesChanged} всем
    * {@link TreeModelListener}'ам из {@link #ref2WrappedELL}.
    */
   protected void fireTreeModelEvent( TreeModelEvent evt )
   {
      // Guaranteed to return a non-null array
      Object[] listeners = ref2WrappedELL.getListenerList();
      // Process the listeners last to first, notifying those
      // that are interested in this event
      for ( int i = listeners.length-2; i>=0; i-=2 ) {
         // Every matching listener gets treeNodesChanged, whatever change evt describes.
         if ( listeners[i] == TreeModelListener.class) {
            ( (TreeModelListener)listeners[i+1]).treeNodesChanged( evt );
         }
      }
   }

}
