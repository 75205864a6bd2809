package ru.sydatro.gui.swing.table.flt;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import ru.sydatro.UnexpectedException;
import ru.sydatro.gui.swing.table.TableModelWrapper;
import ru.sydatro.jext.MutableInt;

/**
 * Реализация <code>TableModel</code>фильтрующей строки из <em>оборачиваемой модели</em>
 * с помощью правила <code>TableModelFilter</code>.
 * <p>
 * Позиции строк в <em>оборачиваемой модели</em> хранятся в <code>ArrayList</code> так, что
 * позиция фильтруемой строки - это её мест в списке, а значение по этой позиции - это
 * индекс строки в <em>оборачиваемой модели</em>.
 * При возникновении события для <em>оборачиваемой модели</em>, адаптер переформировывает
 * этот массив и посылает событие реструктуризации данных для всей модели.
 * Этого не достаточно, если изменения как-то связаны с делением строк на отображаемые /
 * недоступные для отображения (если они связаны с фактическим вставлением / удалением строк,
 * то всё правильно).
 */
public class FilteredTableModelAdapter extends TableModelWrapper implements TableModelFilter.FilterListener {

  /**
   * Фильтр-условие
   */
  protected TableModelFilter filter;
  
  /**
   * The filter is set and listened to before setModel, because setModel calls reFilter, which
   * reads filter.
   */
  public FilteredTableModelAdapter(TableModel model,TableModelFilter tmf) {
    filter = tmf;
    tmf.addFilterListener(this);
    setModel(model);
  }
  
  /**
   * This is final because the constructor calls it; an override would run before the subclass is
   * ready.
   */
  public final synchronized void setModel(TableModel m) {
    super.setModel(m);
    reFilter(filter);
  }
  
  public TableModelFilter getFilter() {
    return filter;
  }
  /**
   * делает <code>f</code> текущим фильтром, список строк пересчитывается.
   */
  public synchronized void setFilter(TableModelFilter f) {
    // The old filter is unregistered, so its changes no longer rebuild this model. f must not be
    // null.
    if (filter!=null)
      filter.removeFilterListener(this);
    filter = f;
    filter.addFilterListener(this);
    reFilter(filter);
  }

  /**
   * предназначается для списка индексов строк модели, отвечающих фильтру;
   * (позиция в списке - это номер строки модели, её значение по этой позиции - это индекс
   * фактической строки в оборачиваемой модели <code>getWrappedModel()</code>)
   */
  protected final ArrayList wrappedRows = new ArrayList();
  
  /**
   * создаёт массив строк <code>wrappedRows</code>, отвечающих правилу <code>tmf</code>.
   * Посылает событие на изменение данных модели. 
   */
  public void reFilter(TableModelFilter tmf) {
    // The true/false pair around the rebuild marks the model as busy for other listeners.
    fireParamChange(true, null, null, null);//в знак блокировки модели для собеседников
    TableModel tm = getModel();
    int wRowCount = tm.getRowCount();
    // Readers in getWrappedModelRowIndex lock the same list.
    synchronized (wrappedRows) {
      wrappedRows.clear();
      // Accepted rows are added in ascending order, which the binary search in tableDataChanged
      // relies on. For example, wrapped rows 0..4 with rows 1 and 3 accepted give [1,3], so view
      // row 1 maps to wrapped row 3.
      for(int i=0;i<wRowCount;i++) 
        if (filter.acceptRow(i, tm))
          wrappedRows.add(new MutableInt(i));
    }
    fireTableDataChanged();
    fireParamChange(false, null, null, null);//разблокируем модель для собеседников
  }
  
  /**
   * @param myRow - индекс отображаемой строки, может быть отрицательным!
   * @return значение >= 0, если индекс правильный или -100, если myRow < 0
   */
  public int getWrappedModelRowIndex(int myRow) {
    // An index too large throws; a negative one returns ABSENT_ROW_INDEX instead.
    if (myRow>=wrappedRows.size())
      throw new UnexpectedException(this
, "Запрошена строка с индексом , что больше, чем размер обёрнутой модели - её размер="+wrappedRows.size());
    if (myRow<0)
      return ABSENT_ROW_INDEX;
    synchronized (wrappedRows) {
      return ((MutableInt)wrappedRows.get(myRow)).i;
    }
  }
  /**
   * @param index - индекс строки, фактически существующей в оборачиваемой модели
   * @return значение >= 0, если эта строка реально отображается в модели или -100, если скрыта (отрицательное значение)
   */
  public int getModelRowIndex4WrappedIndex(int index) {
    // The wrapped-model mapping runs first, and its ABSENT_ROW_INDEX means the row is hidden
    // there too.
    index = super.getModelRowIndex4WrappedIndex(index);
    if(index== ABSENT_ROW_INDEX)
      return ABSENT_ROW_INDEX;
    int ret;
    return (ret=wrappedRows.indexOf(new MutableInt(index)))<0?ABSENT_ROW_INDEX:ret;
  }

  public Object getValueAt(int aRow, int aColumn) {
    return getModel().getValueAt(getWrappedModelRowIndex(aRow), aColumn);
  }

  public synchronized boolean isCellEditable(int aRow, int aColumn) {
    return getModel().isCellEditable(getWrappedModelRowIndex(aRow), aColumn);
  }

  public synchronized void setValueAt(Object aValue, int aRow, int aColumn) {
    getModel().setValueAt(aValue, getWrappedModelRowIndex(aRow), aColumn);
  }

  public int getRowCount() {
    return wrappedRows.size();
  }

  /**
   * Закладка сделана для того, чтобы рисуемые в таблице строки были актуальны.
   * Метод при возникновении события об изменении модели позволяет исключить начальные
   * или конечные удаляемые строки, вставленные строки, если их с начала или с конца нет в текущем
   * наборе, а оставшиеся изменённые строки передаёт как есть.
   * Это происходит при помощи просмотра текущих строк, обёрнутых этой моделью.
   * @param e - событие
   */
  protected void tableDataChanged(TableModelEvent e) {
    // A lastRow at or beyond the row count, such as Integer.MAX_VALUE for a whole-table change,
    // falls through to a full reFilter.
    int lastRow = e.getLastRow();
    TableModel tm = getModel();
    if (lastRow<tm.getRowCount()) {//если событие по строкам, отображаемым в моей модели, находим их и формируем событие на меня
      int type = e.getType();
      int firstRow = e.getFirstRow();
      boolean deleting = type== TableModelEvent.DELETE;
      boolean updating = type== TableModelEvent.UPDATE;
      // Every type other than DELETE and UPDATE counts as an insertion.
      boolean inserting = !deleting&&!updating;
      final MutableInt wI = new MutableInt(firstRow);
      if (deleting) {//удаление с конца, чтобы сдвиги не задевали ещё не просмотренные строки
        for(wI.i=lastRow;wI.i>=firstRow;wI.i--) {
          // A negative result encodes the insertion point as -(point)-1.
          int myRowI = Collections.binarySearch(wrappedRows, wI);
          if (myRowI>=0)//нашли фактически присутствующую строку
            wrappedRows.remove(myRowI);
          else//скрытая строка
            myRowI = -myRowI-1;
          // The wrapped rows after the deleted one have moved up, so later entries drop by
          // one: [1,3,5] with row 3 deleted gives [1,4], with hidden row 2 deleted [1,2,4].
          for(int i=myRowI;i<wrappedRows.size();i++)
            ((MutableInt)wrappedRows.get(i)).i--;
        }
      } else for(;wI.i<=lastRow;wI.i++) {
        int myRowI = Collections.binarySearch(wrappedRows, wI);
        if (inserting) {//во вставке идущим с этой позиции строкам надо увеличить индекс
          if (myRowI<0)
            myRowI = -myRowI-1;
          // Later wrapped rows have moved down, whether the new row is accepted or not: [1,3]
          // with row 2 inserted and accepted gives [1,2,4], with row 1 inserted and rejected [2,4].
          for(int i=myRowI;i<wrappedRows.size();i++)
            ((MutableInt)wrappedRows.get(i)).i++;
          if (filter.acceptRow(wI.i, tm))
            wrappedRows.add(myRowI, new MutableInt(wI.i));
        } else if (myRowI>=0) {//нашли фактически присутствующую строку
          if (!filter.acceptRow(wI.i, tm))//исключение из набора, помечаемого моей моделью
            wrappedRows.remove(myRowI);
        } else if (filter.acceptRow(wI.i, tm)) {
          // An update can make a hidden row visible. It is then added at its sorted place without
          // shifting the others.
          wrappedRows.add(-myRowI-1, new MutableInt(wI.i));
        }
      }
      // One full data-changed event is sent, whatever subset of rows changed.
      fireTableDataChanged();
    } else
      reFilter(filter);
  }
}
