package ru.sydatro.gui.swing.tree;

import java.util.LinkedList;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class TreeModelUtils
{
   private TreeModelUtils() { }
   
   /**
    * Searches the tree depth-first for {@code node}.
    * Returns the path to it, or {@code null} if it is not found.
    */
   public static TreePath getTreePath4Node( TreeModel tm, Object node )
   {
      LinkedList path = new LinkedList();
      // The search starts at the root. If the root equals node, the path has one element.
      if ( findTreePath4Node( tm, tm.getRoot(), node, path ) ) {
         return new TreePath( path.toArray() );
      }
      return null;
   }
   
   /**
    * Рекурсивное во внутреннем цикле (по children), но {@code non-reentrant'ное} 
    * добавление в {@code path}'у узлов дерева, приводящих к 
    * найденному в нём на первом попавшемся пути узлу {@code node}.
    * Если путь найден, то функция возвращает {@code true} и {@code path}
    * корректен; иначе возвращает {@code false} и {@code path} не изменена. */
   public static boolean findTreePath4Node( 
         TreeModel tm,
         Object    fromNode,
         Object    node,
         LinkedList path )
   {
      // Matching uses equals, and the first match in child order wins.
      if ( fromNode.equals( node ) ) {
         path.add( node );        
         return true;
      }
      else {
         int chCount = tm.getChildCount( fromNode );
         // fromNode is pushed before descending and popped if no child matches. The list therefore
         // always holds exactly the chain to the current node; root→a→b gives [root, a, b].
         path.add( fromNode );
         for ( int i = 0; i < chCount ; i++ ) {
            Object subNode = tm.getChild( fromNode, i );
            if ( findTreePath4Node( tm, subNode, node, path ) ) {
               return true;
            }
         }
         path.removeLast();
         return false;
      }
   }

}
