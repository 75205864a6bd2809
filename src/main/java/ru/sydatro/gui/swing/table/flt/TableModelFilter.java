package ru.sydatro.gui.swing.table.flt;

import java.util.EventListener;

import javax.swing.table.TableModel;

/**
 * Интерфейс фильтра строк для моделей таблиц, вводящий группу слушателей для 
 * его внутреннего состояния 
 */
public interface TableModelFilter {
  /**
   * @param rowIndex - индекс строки
   * @param m - нужен для получения значений отдельных колонок
   */
  public boolean acceptRow(int rowIndex, TableModel m);
  
  /**
   * слушатель изменения состояния фильтра (TableModelFilter)
   */
  public interface FilterListener extends EventListener {
    /**
     * This is called after a filter's state changes. tmf is the notifying filter; a composite
     * passes itself.
     */
    void reFilter(TableModelFilter tmf);
  }
  
  /**
   * добавляет слушателя для отслеживания изменений состояния фильтра
   */
  public void addFilterListener(FilterListener ftma);
  /**
   * This undoes addFilterListener for the same listener.
   */
  public void removeFilterListener(FilterListener ftma);
}
