/*
 * Tree model base that handles only listener registration; subclasses supply the tree itself and
 * fire events through the shared listener list.
 */
package ru.sydatro.gui.swing.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * Базовая модель дерева, хранящая слушателей в {@link #listenerList}.
 */
public abstract class AbstractTreeModel implements TreeModel
{
   protected final EventListenerList listenerList = new EventListenerList();

   public void addTreeModelListener( TreeModelListener l ) {
      listenerList.add( TreeModelListener.class, l );
   }

   public void removeTreeModelListener( TreeModelListener l ) {
      listenerList.remove( TreeModelListener.class, l );
   }
}
