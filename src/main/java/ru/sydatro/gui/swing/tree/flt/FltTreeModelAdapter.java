package ru.sydatro.gui.swing.tree.flt;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ru.sydatro.NullObject;
import ru.sydatro.UnexpectedException;
import ru.sydatro.util.flt.ObjectsFilter;

/**
 * Фильтрующий адаптер "над" {@code TreeModel}, содержащий в себе 
 * следующие элементы:
 * <ul>
 * <li>Ссылка на "исходную"
 * {@linkplain #wrappedTreeModel базовую} модель, слушателем которой
 * является адаптер,
 * <li>Ссылка на {@linkplain #filter фильтр} для 
 * формирования множества видимых узлов дерева,
 * <li>{@linkplain #wrapped2MyObjectsMap Отображение} узлов базовой модели
 * в соответствующие свои узлы,
 * <li>Своё {@linkplain FltNode дерево} 
 * (в смысле совокупной связки parent-child) узлов.
 * </ul>
 * <p>
 * На получение событий {@link javax.swing.event.TreeModelEvent TreeModelEvent} 
 * базовой модели {@link #wrappedTreeModel} она реагирует преобразованием 
 * их (событий) в соответствующие события отфильтрованного дерева
 * (изменение, вставка или удаление узлов). Методы навигации по дереву
 * принимают и возвращают узлы {@linkplain #wrappedTreeModel исходной модели}.
 * <p>
 * При изменении состояния {@linkplain #filter фильтра}, этот класс служит слушателем
 * его изменений; по этому событию выполняется проверка
 * всех элементов дерева на соответствие фильтру. 
*/
public class FltTreeModelAdapter 
   extends    DefaultTreeModel
   implements TreeModelListener, 
              ObjectsFilter.Listener
{
   /**
    * map wrapped node -> this node
    */
   protected final Map wrapped2MyObjectsMap;
   
   protected final TreeModel    wrappedTreeModel;
   protected final ObjectsFilter filter;
   
   private static final int CHANGED     = 0;
   private static final int INSERTED    = 1;
   private static final int REMOVED     = 2;
   private static final int STR_CHANGED = 3;
   
   public FltTreeModelAdapter( 
         TreeModel    wrappedTreeModel,
         ObjectsFilter filter )
   {
      // DefaultTreeModel needs a root at construction; this placeholder is replaced by setRoot
      // below.
      super( new DefaultMutableTreeNode() );
      this.wrappedTreeModel = wrappedTreeModel;
      this.filter           = filter;
      filter.addObjectsFilterListener( this );
      wrappedTreeModel.addTreeModelListener( this );
      // The map must exist before setRoot. The FltNode constructor registers itself here and
      // eagerly builds the whole accepted subtree.
      this.wrapped2MyObjectsMap = new HashMap();
      setRoot( new FltNode() );
   }

   /**
    * Re-filters the whole tree from the root. Each level is reconciled through
    * processNodesChanged, so removals and insertions reach listeners as events.
    */
   public void notifyFilterChanged( ObjectsFilter filter )
   {
      FltNode myRoot  = getFltNode( wrappedTreeModel.getRoot() );
      myRoot.fullRefresh( true );
   }
   
   /**
    * Wrapped nodes that are filtered out or unknown throw UnexpectedException. Only
    * getIndexOfChild returns -1 instead.
    */
   private FltNode getFltNode( Object wrappedNode )
   {
      FltNode ret = (FltNode)wrapped2MyObjectsMap.get( wrappedNode );
      if ( ret == null ) {
         throw new UnexpectedException( this, 
               "for wrapped node=" + wrappedNode + " is not found!" );
      }
      return ret;
   }
   
   private Object[] myPath2WrappedPath( Object[] myPath )
   {
      Object[] ret = new Object[myPath.length];
      for ( int i = 0; i < ret.length; i++ ) {
         FltNode myNode = (FltNode)myPath[i];
         ret[i] = myNode.getUserObject();
      }
      return ret;
   }

   private TreePath myPath2WrappedPath( TreePath myPath )
   {
      return new TreePath( myPath2WrappedPath( myPath.getPath() ) );
   }

   /**
    * Returns the wrapped root, not the FltNode. All navigation maps wrapped nodes through
    * wrapped2MyObjectsMap.
    */
   public Object getRoot() {
      return ( (FltNode)super.getRoot() ).getUserObject();
   }

   public Object getChild( Object parent, int index )
   {
      // The index counts only accepted children, so it can differ from the wrapped index. With
      // wrapped children [a,b,c] and b rejected, index 1 here is c.
      FltNode myNode = (FltNode)getFltNode( parent ).getChildAt( index );
      return myNode.getUserObject();
   }
   
   public int getChildCount( Object parent ) {
      return super.getChildCount( getFltNode( parent ) );
   }

   public boolean isLeaf( Object node ) {
      return super.isLeaf( getFltNode( node ) );
   }

   public int getIndexOfChild( Object parent, Object child )
   {
      // Unlike getFltNode, an unknown child yields -1 rather than an exception.
      child = (FltNode)wrapped2MyObjectsMap.get( child );
      if ( child == null ) {
         return -1;
      }
      return super.getIndexOfChild( getFltNode( parent ), child ); 
   }
   
   /**
    * The path is forwarded unchanged; paths here are built from wrapped nodes.
    */
   public void valueForPathChanged( TreePath path, Object newValue ) {
      wrappedTreeModel.valueForPathChanged( path, newValue );
   }
   
   /**
    * The last component of the event path is the wrapped parent. A parent hidden by the filter
    * gives null, once the nearest shown ancestor has re-checked its children, since a change
    * beneath them may make one of them accepted.
    */
   private FltNode getMyParent( TreeModelEvent evt ) {
      Object[] path = evt.getPath();
      FltNode ret = (FltNode)wrapped2MyObjectsMap.get( path[path.length - 1] );
      if ( ret == null ) {
         int i = path.length - 1;
         while ( wrapped2MyObjectsMap.get( path[i] ) == null ) i--;
         getFltNode( path[i] ).fullRefresh( false );
      }
      return ret;
   }
   
   public void treeNodesChanged( TreeModelEvent evt ) {
      FltNode p = getMyParent( evt );
      if ( p != null ) p.processNodesChanged( evt );
   }

   public void treeNodesInserted( TreeModelEvent evt ) {
      FltNode p = getMyParent( evt );
      if ( p != null ) p.processNodesInserted( evt );
   }

   public void treeNodesRemoved( TreeModelEvent evt ) {
      FltNode p = getMyParent( evt );
      if ( p != null ) p.processNodesRemoved( evt );
   }

   public void treeStructureChanged( TreeModelEvent evt ) {
      FltNode p = getMyParent( evt );
      if ( p != null ) p.processStructureChanged( evt );
   }

   /**
    * A node is accepted if it is the root, passes the filter, or has any accepted descendant, so
    * ancestors of matches stay visible. If only leaf x matches under a→b→x, both a and b are kept.
    * A rejected node costs a walk of its whole wrapped subtree.
    */
   protected boolean isObjectAccepted( Object wrappedObject )
   {
      if ( wrappedTreeModel.getRoot().equals( wrappedObject ) ) {
         return true;
      }
      boolean ret = filter.isObjectAcceptable( wrappedObject );
      if ( ! ret ) {
         int chCount = wrappedTreeModel.getChildCount( wrappedObject );
         for ( int i = 0; i < chCount; i++ ) {
            if ( isObjectAccepted( wrappedTreeModel.getChild( wrappedObject, i ) ) ) 
            {
               return true;   
            }
         }
      }
      return ret;
   }

   // =======================================================================
   // My wrapper node, 
   // each user object is a node of the wrapped tree model
   // =======================================================================
   private class FltNode extends DefaultMutableTreeNode
   {
      private FltNode() {
         this( wrappedTreeModel.getRoot() );
      }

      private FltNode( Object wrappedParent )
      {
         // Registers itself in the map, then builds its accepted children recursively.
         super( wrappedParent );
         wrapped2MyObjectsMap.put( wrappedParent, this );
         fillAllChildren();
      }
      
      private final void fillAllChildren()
      {
         Object wrappedObject = getUserObject();
         int chCount = wrappedTreeModel.getChildCount( wrappedObject );
         for ( int i = 0; i < chCount; i++ ) {
            Object wrappedChild = wrappedTreeModel.getChild( wrappedObject, i );
            // Accepted children keep their relative wrapped order.
            if ( isObjectAccepted( wrappedChild ) ) {
               FltNode myChild = new FltNode( wrappedChild );
               add( myChild );   
            }
         }
      }
      
      /**
       * Reconciles each listed child. Known and still accepted fires a change. Known and now
       * rejected is removed, with its map entry. Unknown and now accepted is appended and
       * inserted. Unknown and rejected is ignored.
       */
      private void processNodesChanged( TreeModelEvent evt )
      {
         Object[] changedWrappedChildren = evt.getChildren();
         // A path-only event tells of a change of the node itself, e.g. the root.
         if ( changedWrappedChildren == null ) {
            fireTreeNodesChanged( this, evt.getPath(), null, null );
            return;
         }
         for ( int i = 0; i < changedWrappedChildren.length; i++ ) {
            Object changedWrappedChild = changedWrappedChildren[i];
            FltNode changedChild  = (FltNode)wrapped2MyObjectsMap.get( 
                  changedWrappedChild );
            if ( changedChild != null ) {
               // This is the index among filtered children, and it is the one reported in events.
               int chInd = getIndex( changedChild );
               if ( chInd < 0 ) {
                  throw new UnexpectedException( this, 
                        "среди подч. объектов, объект "
                        + changedChild + " не найден!" );  
               }
               if ( isObjectAccepted( changedWrappedChild ) ) {
                  fireTreeNodesChanged( this, evt.getPath(), 
                        new int[] { chInd }, 
                        new Object[] { changedWrappedChild } );
               } 
               else {
                  remove( chInd );
                  fireTreeNodesRemoved( this, evt.getPath(), 
                        new int[] { chInd }, 
                        new Object[] { changedWrappedChild } );
               }
            } 
            else if ( isObjectAccepted( changedWrappedChild ) ) {
               // The child takes its place in the wrapped order, and the reported index is that
               // place.
               int ind = getInsertIndex( changedWrappedChild );
               insert( new FltNode( changedWrappedChild ), ind );
               fireTreeNodesInserted( this, evt.getPath(), 
                     new int[] { ind }, 
                     new Object[] { changedWrappedChild } );
            }
         }
      }
      
      public void processNodesInserted( TreeModelEvent evt )
      {
         Object[] newWrappedChildren = evt.getChildren();
         for ( int i = 0; i < newWrappedChildren.length; i++ ) {
            Object newWrappedChild = newWrappedChildren[i];
            // Each accepted child takes its place in the wrapped order.
            if ( isObjectAccepted( newWrappedChild ) ) {
               int ind = getInsertIndex( newWrappedChild );
               insert( new FltNode( newWrappedChild ), ind );
               fireTreeNodesInserted( this, evt.getPath(), 
                     new int[] { ind }, 
                     new Object[] { newWrappedChild } );
            }
         }
      }

      /**
       * The index among my children that keeps the wrapped order: after every child that comes
       * before the new one in the wrapped model.
       */
      private int getInsertIndex( Object newWrappedChild )
      {
         Object myWrapped = getUserObject();
         int wInd = wrappedTreeModel.getIndexOfChild( myWrapped, newWrappedChild );
         int ret = 0;
         while ( ret < getChildCount() && wrappedTreeModel.getIndexOfChild( myWrapped, 
               ( (FltNode)getChildAt( ret ) ).getUserObject() ) < wInd ) {
            ret++;
         }
         return ret;
      }
      
      public void processNodesRemoved( TreeModelEvent evt )
      {
         Object[] remWrappedChildren = evt.getChildren();
         for ( int i = 0; i < remWrappedChildren.length; i++ ) {
            Object remWrappedChild = remWrappedChildren[i];
            // Children are re-read for each removed item because remove shifts indices. The match
            // uses equals on the user object, and only the first match is removed.
            Object[] myChildren = getChildrenAsArray();
            for ( int chInd = 0; chInd < myChildren.length; chInd++ ) {
               FltNode cNode = (FltNode)myChildren[chInd];
               if ( cNode.getUserObject().equals( remWrappedChild ) ) {
                  remove( chInd );
                  fireTreeNodesRemoved( this, evt.getPath(), 
                        new int[] { chInd }, 
                        new Object[] { remWrappedChild } );
                  break;
               }
            }
         }
      }
      
      /**
       * The subtree is built anew from the wrapped model, and listeners hear one structure change.
       */
      public void processStructureChanged( TreeModelEvent evt )
      {
         for ( Enumeration en = depthFirstEnumeration(); en.hasMoreElements(); ) {
            FltNode n = (FltNode)en.nextElement();
            if ( n != this ) wrapped2MyObjectsMap.remove( n.getUserObject() );
         }
         removeAllChildren();
         fillAllChildren();
         fireTreeStructureChanged( this, evt.getPath(), null, null );
      }
      
      /**
       * "Полная" проверка подчинённых узлов на соответствие
       * фильтру; при {@code req} - рекурсивно по всему поддереву.
       */
      private void fullRefresh( boolean req )
      {
         Object myWrapped = getUserObject();
         int chCount = wrappedTreeModel.getChildCount( myWrapped );
         // Lists every wrapped child with indices 0..n-1 so processNodesChanged reconciles each
         // one.
         int[]    inds = new int[chCount];
         Object[] ch   = new Object[chCount];
         for ( int i = 0; i < chCount; i++ ) {
            inds[i] = i;
            ch[i]   = wrappedTreeModel.getChild( myWrapped, i );
         }
         TreeModelEvent evt = 
            new TreeModelEvent( this, getUserObjectPath(), inds, ch );
         processNodesChanged( evt );
         // Recursion runs after this level. Children just removed are not visited, and newly
         // created ones already built their subtree.
         if ( req ) {
            Enumeration en = children();
            while ( en.hasMoreElements() ) {
               FltNode chi = (FltNode)en.nextElement();
               chi.fullRefresh( true );
            }
         }
      }
      
      @Override
      public void remove( int childIndex )
      {
         // Drops the removed child's map entry, so lookups of that wrapped node no longer find it.
         FltNode child = ( FltNode ) getChildAt( childIndex );
         children.removeElementAt( childIndex );
         child.setParent( null );
         wrapped2MyObjectsMap.remove( child.getUserObject() );
      }

      private Object[] getChildrenAsArray() 
      {
         // children stays null until the first add.
         if ( children == null || children.isEmpty() ) {
            return NullObject.EMPTY_OBJECT_ARRAY;
         }
         return children.toArray();
      }
      
   } // class FltNode

}
