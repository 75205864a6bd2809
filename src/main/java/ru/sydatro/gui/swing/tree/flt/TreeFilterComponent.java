/*
 * Supplies both an objects filter and a Swing component to display; implementations decide how the
 * component edits the filter.
 */
package ru.sydatro.gui.swing.tree.flt;

import javax.swing.JComponent;

import ru.sydatro.util.flt.ObjectsFilter;

/**
 * Фильтр + компонента с алгоритмом фильтрации.
 */
public interface TreeFilterComponent
{
   public ObjectsFilter getObjectsFilter();
   
   public JComponent    getVisualComponent();

}
