package ru.sydatro.util.colls.idents;

import java.util.Arrays;
import java.util.EventListener;
import java.util.Set;

import javax.swing.event.EventListenerList;

/* Выбирает список, заряженный данными (не Empty), наибольший по приоритету
* (с наименьшим индексом в исходном массиве).
* 
* Если индекс действующего списка задан вручную (setManChargedIndex(int)),
* используется он. Если ни один список не заряжен и индекс не задан,
* то индекс = ABSENT_IND и getChargedList() вернет null.
* 
* Слушатели ListChangeListener уведомляются после каждого пересчёта
* индекса действующего списка.
* */
public class PrioritizedChargedListSelector
                    implements IdentifiablesList.ChangeListener {
    /**
     * Means no list is selected. getChargedList() returns null for it.
     */
    public static final int ABSENT_IND=-1;
    protected final IdentifiablesList[] src;
    protected final EventListenerList listenerList;

    public PrioritizedChargedListSelector(IdentifiablesList[] src)
    {
        this.src = src;
        listenerList = new EventListenerList();
        manChargedIndex = ABSENT_IND;
        // manChargedIndex has to be assigned before this call, because findChargedListIndex()
        // checks it first.
        currChargedListIndex = findChargedListIndex();
        regListen(true);
    }
    public synchronized void done()
    {
        regListen(false);
        Arrays.fill(listenerList.getListenerList(),null);
    }

    private int manChargedIndex;    // Index of the manually chosen list (setManChargedIndex(int)),
                                                    // ABSENT_IND if none
    private int currChargedListIndex;    // Its meaning index of list that owns data
    public synchronized int getChargedListIndex()
    {
        return currChargedListIndex;
    }

    // Can return null !!!
    public synchronized IdentifiablesList getChargedList()
    {
        return (currChargedListIndex != ABSENT_IND) ? src[currChargedListIndex] : null;
    }

    public interface ListChangeListener extends EventListener {
	void notifyListChanged(final PrioritizedChargedListSelector field);
    }
    public synchronized void addListChangeListener(ListChangeListener l)
    {
	listenerList.add(ListChangeListener.class, l);
    }
    public synchronized void removeListChangeListener(ListChangeListener l) 
    {
	listenerList.remove(ListChangeListener.class, l);
    }

    /**
     * Recomputes after every completed operation on any source list, and fires even when the index
     * is unchanged.
     */
    public synchronized void notifyOperation(final IdentifiablesList source, boolean will, boolean isAdding, Set idents)
    {
        if (!will) {
            currChargedListIndex = findChargedListIndex();
            fireListChanged();
        }
    }
    /**
    * Notify all listeners that have registered interest for list changes
    */
    protected void fireListChanged() {
	// Guaranteed to return a non-null array
	Object[] listeners = listenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-2; i>=0; i-=2) {
            // Entries come in (class, listener) pairs, hence the step of 2 starting at length-2.
            if (listeners[i]==ListChangeListener.class) {
		((ListChangeListener)listeners[i+1]).notifyListChanged(this);
            }
	}
    }


    protected final void regListen(boolean doReg)
    {
        for (int i=0; i<src.length; i++) {
            if (doReg) {
                src[i].addChangeListener(this);
            } else {
                src[i].removeChangeListener(this);
            }
        }
    }


    public int getManChargedIndex() {
        return manChargedIndex;
    }
    public void setManChargedIndex(int manChargedIndex)
    {
        // ABSENT_IND is accepted and clears the manual choice.
        if (manChargedIndex != ABSENT_IND &&
                manChargedIndex >= src.length)
            throw new IndexOutOfBoundsException("you manChargedIndex is greater than source arrray length="+src.length);
        this.manChargedIndex = manChargedIndex;
        // After clearing, the first list that holds data is current again.
        currChargedListIndex = findChargedListIndex();
        fireListChanged();
    }

    /**
     * E.g. row counts {0, 5, 3} give index 1. All lists empty gives ABSENT_IND.
     */
    private final int findChargedListIndex()
    {
            // Defence against manChargedIndex to point on actually non-proposed list
        if (manChargedIndex != ABSENT_IND && manChargedIndex < src.length)
            return manChargedIndex;
        // Finding first available set of data
        for (int i=0; i<src.length; i++)
            if (src[i].getRowCount()>0) return i;
            return ABSENT_IND;
    }
}
