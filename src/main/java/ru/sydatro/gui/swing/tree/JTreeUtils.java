/*
 * Static helpers for JTree, with a private constructor so no instance is made. One expands or
 * collapses a whole subtree by walking the tree model, one expands every prefix of a node path,
 * and one only prints the row index of each prefix.
 */
package ru.sydatro.gui.swing.tree;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Полезности для {@code JTree}.
 */
public abstract class JTreeUtils
{
   private JTreeUtils() { }

   public static void expandCollapseNodeReq( 
         JTree     tree, 
         TreePath  path,
         boolean   expand )
   {
      // A parent is expanded before its children but collapsed after them: JTree.collapsePath
      // makes the collapsed node viewable, which expands its ancestors, so collapsing children
      // last would reopen the parent.
      if ( expand ) {
         tree.expandPath( path );
      }
      Object node = path.getLastPathComponent();
      int chCount = tree.getModel().getChildCount( node );
      // Children come from the model rather than from visible rows, so collapsed and unseen
      // branches are covered too.
      for ( int i = 0; i < chCount; i++ ) {
         expandCollapseNodeReq( 
               tree, 
               path.pathByAddingChild( tree.getModel().getChild( node, i ) ),
               expand );
      }
      if ( ! expand ) {
         tree.collapsePath( path );
      }
   }

   public static void expandJTreePath( JTree tree, Object[] path )
   {
      // Each prefix is expanded in turn, e.g. path {a, b, c} expands {a}, then {a, b}, then {a, b,
      // c}.
      for ( int i = 0; i < path.length; i++ ) {
         Object[] cPath = new Object[i+1];
         System.arraycopy( path, 0, cPath, 0, i+1 );
         tree.expandPath( new TreePath( cPath ) );
      }
   }
   
   /**
    * Prints the JTree row index of each prefix of {@code path}
    * without expanding anything.
    */
   public static void expandJTreePathByRows( JTree tree, Object[] path )
   {
      for ( int i = 0; i < path.length; i++ ) {
         Object[] cPath = new Object[i+1];
         System.arraycopy( path, 0, cPath, 0, i+1 );
         TreePath tp = new TreePath( cPath ) ;
         int rowNum = tree.getRowForPath( tp );
         System.out.println( " -- rowNum=" + rowNum );
      }
   }

}
