package ru.sydatro.util.colls.idents;

import java.util.Collections;
import java.util.Set;

/* Перестраивает destination список на основе приоритетного списка PrioritizedChargedListSelector,
 * назначающего приоритет в выборе используемого исходного списка. При смене
 * действующего исходного списка destination список заполняется его содержимым,
 * далее изменения действующего исходного списка переносятся в destination список.
 */
public class PrioritizedIdentifiablesList
			    implements PrioritizedChargedListSelector.ListChangeListener,
						   IdentifiablesList.ChangeListener {
    private final PrioritizedChargedListSelector listSelector;
    protected final IdentifiablesList dst;
    protected IdentifiablesList currSrc;

    public PrioritizedIdentifiablesList(final PrioritizedChargedListSelector listSelector)
    {
	this(listSelector, new DefaultIdentifiablesList());
    }

    public PrioritizedIdentifiablesList(final PrioritizedChargedListSelector listSelector,
						final IdentifiablesList dst)
    {
	this.listSelector = listSelector;
	this.dst = dst;
	// Subscribes to the selector before reading the current list.
	listSelector.addListChangeListener(this);
		// Прямое копирование идентифицируемых личностей
	currSrc = listSelector.getChargedList();
	copy2Dst();
	// The destination is copied before subscribing to the source list.
	if (currSrc != null) currSrc.addChangeListener(this);
    }

    public IdentifiablesList getDestination()
    {
	return dst;
    }

    public void done()
    {
	listSelector.removeListChangeListener(this);
	if (currSrc != null) currSrc.removeChangeListener(this);
    }

    public PrioritizedChargedListSelector getListSelector()
    {
	return listSelector;
    }

    // interface PrioritizedChargedListSelector.ListChangeListener
    public void notifyListChanged(PrioritizedChargedListSelector source)
    {
	IdentifiablesList newSrc = listSelector.getChargedList();

	// Reference comparison: a re-fire with the same list object leaves the destination and
	// listeners untouched.
	if (currSrc != newSrc) {
	    // Снимаем листенер с прежнего списка, прикрепляем листенер к новому списку
	    if (currSrc != null) currSrc.removeChangeListener(this);
	    currSrc = newSrc;
	    if (currSrc != null) currSrc.addChangeListener(this);
	    // Copying after re-subscription gives the destination the new list's full content. A null
	    // list empties it.
	    copy2Dst();
	}
    }

    // interface IdentifiablesList.ChangeListener
    public void notifyOperation(final IdentifiablesList source, boolean will, boolean isAdding, Set idents)
    {
	// Mirrors only completed operations of the current source. Additions copy the objects;
	// removals go by ID.
	if (!will) {
	    if (isAdding)
		dst.addIdentifiables(idents);
	    else
		dst.remIdentifiables(Identifiables.toIDsSet(idents));
	}
    }

    private final void copy2Dst()
    {
	// With no charged list, the destination is set from an empty set.
	Set idents2Set = Collections.EMPTY_SET;
	if (currSrc != null) idents2Set = currSrc.getAllAsSet();
	Identifiables.setIdentifiables2List(idents2Set, dst);
    }
}
