package ru.sydatro.gui.swing.tree;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * {@link javax.swing.tree.TreeModel TreeModel}, допускающая состояние 
 * "проверено"-"не проверено" для узлов дерева.
 */
public interface CheckableNodesTreeModel extends TreeModel
{
   /**
    * Возвращает {@code true} если переданный узел имеет состояние 
    * "проверено".
    */
   public boolean isChecked( Object nodeOrTreePath ); 
   
   /**
    * Accepts a node or a TreePath, like the other methods here. SimpleCheckableNodesTreeModel
    * changes state only when both this and isEnabled are true.
    */
   public boolean isEditable( Object nodeOrTreePath );
   
   /**
    * Устанавливает состояние для переданного узла в значение "проверено"
    * ({@code checkVal = true}) или "не проверено" ({@code checkVal = false}).
    * @return {@code true} если значение изменилось; 
    * {@code false} если нет.
    */
   public boolean setChecked( Object nodeOrTreePath, boolean checkVal );
   
   /**
    * Возвращает {@code true} если узел, соответствующий переданному значению,
    * может быть редактирован.
    */
   public boolean isEnabled( Object nodeOrTreePath );
   
   /**
    * Если переданный узел может быть редактирован (см {@link #isEnabled(Object)}), 
    * то изменить его состояние на противоположное.
    * @return {@code true} если значение изменилось; 
    * {@code false} если нет.
    */
   public boolean changeCheck4Path( TreePath path );
   
}
