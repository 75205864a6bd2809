package ru.sydatro.gui.swing.event;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.sydatro.jext.ImmutableStore;

/**
 *  из события ListSelectionListener.valueChanged(evt) генерим приватное
 * под собой событие processSelectionChanged(selection), удобное для отображения
 * статуса дел.
 */
public abstract class SimpleListSelectionListener implements ListSelectionListener {
    /**
     *  возвращаемый метод getSoleSelectedIndex(), если одной выделенной строки нет!
     */
    public static final int SELECTION_ABSENT = -1;

    /**
     * This set is reused on every refresh, and the read-only view tracks it, so a view held by a
     * caller changes later.
     */
    private final HashSet/*<Integer>*/ selection = new HashSet();
    /**
     *  неизменяемое представление selection
     */
    private final Set/*<Integer>*/ immutableSelView = Collections.unmodifiableSet(selection);
    /** обрабатывать ли события с isAdjusting */
    private boolean processAjusting;
    /**
     * Null until the first event, and until then the selection is empty.
     */
    private ListSelectionModel lsm;

    public SimpleListSelectionListener(boolean processAjusting) { this.processAjusting = processAjusting; }
    public SimpleListSelectionListener() { this(false); }

    public boolean isProcessAjusting() { return processAjusting; }
    public synchronized void setProcessAjusting(boolean processAjusting) { this.processAjusting = processAjusting; }

    public void valueChanged(final ListSelectionEvent evt)
    {
        processListSelectionEvent(evt);
    }

    /**
     *  текущее выделение
     * @return Set<Integer inxRow>
     */
    public Set/*<Integer inxRow>*/ getSelection()
    {
        // Recomputed from the model on each call.
        refreshSelection();
        return immutableSelView;
    }

    /**
     *  собираем в selection индексы всех выбранных строк модели выделения
     */
    protected synchronized void refreshSelection()
    {
        selection.clear();
        if(lsm != null){
            int minInd = lsm.getMinSelectionIndex();
            int maxInd = lsm.getMaxSelectionIndex();
            // The model reports -1 for minimum and maximum when nothing is selected.
            if((minInd == SELECTION_ABSENT || maxInd == SELECTION_ABSENT) || lsm.isSelectionEmpty())
                return;
            // Only the range from minimum to maximum is scanned; e.g. with min 2 and max 5,
            // indices 2 to 5 are checked and only the selected ones are kept.
            for(int i = minInd; i <= maxInd; i++){
                if(lsm.isSelectedIndex(i))
                    selection.add(ImmutableStore.getInteger(i));
            }
        }
    }

    /**
     *  если выделена ровно одна строка, то её при обработке события processSelectionChanged(...) можно
     * получить методом getSoleSelectedIndex()
     */
    public synchronized int getSoleSelectedIndex()
    {
        refreshSelection();
        // Zero or several selected rows both give SELECTION_ABSENT.
        if(lsm != null && selection.size() == 1 && selection.iterator().hasNext()){
            try{
                return ((Integer)selection.iterator().next()).intValue();
            }catch(Exception ex){
                return SELECTION_ABSENT;
            }
        }else{
            return SELECTION_ABSENT;
        }
    }

    protected synchronized void processListSelectionEvent(final ListSelectionEvent evt)
    {
        // Adjusting events are dropped unless processAjusting is set; the final event, with
        // adjusting false, is still handled.
        if(!processAjusting && evt.getValueIsAdjusting()) return;
        // The source must be a ListSelectionModel; register on the model itself, since a JList
        // forwards events with the list as their source.
        lsm = (ListSelectionModel)evt.getSource();
        refreshSelection();
        // Called while holding this object's lock.
        processSelectionChanged(immutableSelView);
    }

    /**
     *
     * @param immutableSelView Set&lt;Integer&gt; - выделенные индексы (строк)
     */
    protected abstract void processSelectionChanged(final Set/*<Integer>*/ immutableSelView);
}
