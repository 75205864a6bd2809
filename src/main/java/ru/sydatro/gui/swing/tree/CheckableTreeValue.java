package ru.sydatro.gui.swing.tree;

/**
 * Value typically used with {@link javax.swing.tree.DefaultTreeModel tree's},
 * supporting "editable"/"enabled", "checked"/"unchecked" states.
 * @see javax.swing.tree.DefaultMutableTreeNode#getUserObject()
 * @see javax.swing.JTree
 * @see javax.swing.tree.DefaultTreeCellRenderer
 *  
 */
public interface CheckableTreeValue
{
   public boolean isChecked();
   /**
    * Together with isEnabled, this gates setChecked; see the note there.
    */
   public boolean isEditable();

   /** Note that the state can be set iff the object is "editable".
    * @see #isEnabled()
    * @see #isEditable() */   
   public void setChecked( boolean checked );
   
   /** 
    * Returns {@code true} if the node is enabled.
    */
   public boolean isEnabled();

}
