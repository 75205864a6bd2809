/*
 * Mirrors only removals. Once the source list has finished removing items, their IDs are removed
 * from the destination list, and additions to the source are ignored. done() detaches the listener
 * from the source.
 */
package ru.sydatro.util.colls.idents;

import java.util.Set;

public class SubListRemover implements IdentifiablesList.ChangeListener {
       protected final IdentifiablesList src;
       protected final IdentifiablesList dst;

	public SubListRemover(final IdentifiablesList src, final IdentifiablesList dst) 
    {
		this.src=src;
		this.dst=dst;
		synchronized (src) {
			src.addChangeListener(this);
		}
	}
	
    public void done()
    {
		synchronized (src) {
			src.removeChangeListener(this);
		}
    }

    public void notifyOperation(final IdentifiablesList source, boolean will, boolean isAdding, Set idents)
    {
		if (!will && !isAdding) {
			dst.remIdentifiables(Identifiables.toIDsSet(idents));
		}
    }
}
