package ru.sydatro.util.colls.idents;

import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/* Связывает Source (исходный список идентифицируемых объектов) и
 * Destination (целевой список идентифицируемых объектов) как 
 * <br>
 * 1) наблюдатель за Source. Любые изменения Source приводят к фильтрации
 * (отсеивание тех которые должны отсутствовать в Destination) и  
 * добавлению в
 * Destination списка Source
 * <br>
 * 2) наблюдатель за Filter. Любые изменения Filter приводят к фильтрации
 * (отсеивание тех которые должны отсутствовать в Destination) и 
 * добавлению в
 * Destination списка Source
*/
public class IdentifiablesListFilter extends AbstractIdentifiablesListsLinker
								implements IdentifiablesFilter.IdentifiablesFilterListener {

    protected final IdentifiablesFilter flt;
    
	public IdentifiablesListFilter(IdentifiablesList src, IdentifiablesList dst,
                                                            IdentifiablesFilter flt) {
		super(src,dst);
		this.flt=flt;
		flt.addIdentifiablesFilterListener(this);
                // Fills the destination once from the current source, so it matches the filter
                // before any change event arrives.
                notifyFilterChanged(flt);
	}
	
    /**
     * The filter listener is removed before the superclass cleanup, so a filter change during
     * shutdown no longer rebuilds the destination.
     */
    public void done()
    {
		flt.removeIdentifiablesFilterListener(this);
		super.done();
    }

    protected final Set filterIdentifiables(Set identifiables)
    {
		Set ret=new HashSet(identifiables.size());
		for (Iterator it=identifiables.iterator(); it.hasNext();) {
            Identifiable ident=(Identifiable)it.next();
            if (flt.isReceptee(ident))
					ret.add(ident);
		}
		return ret;
    }

    public final void notifyFilterChanged(final IdentifiablesFilter filter)
    {
		// Locks are taken destination first, then source. Other code holding both should use the
		// same order.
		synchronized (dst) {
			synchronized (src) {
				Set filteredSrcIdents=filterIdentifiables(src.getAllAsSet());
				Identifiables.setIdentifiables2List(filteredSrcIdents,dst);
			}
		}
    }
    
    /* Re-checks a changed source identifiable against the filter and
     * adds it to or removes it from the destination.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
		if (evt.getSource() instanceof Identifiable) {
            Identifiable ident=(Identifiable)evt.getSource();
            // Only objects still in the source are re-checked. Events from other objects are
            // ignored.
            if (src.getAllAsSet().contains(ident)) {
				{
					Set s=new HashSet(1);
					if (flt.isRecepteeAfterPropChange(ident,evt)) {
						s.add(ident);
						dst.addIdentifiables(s);
					} else {
						// Removal goes by ID, so this set holds the ID, not the object.
						s.add(ident.getIdentID());
						dst.remIdentifiables(s);
					}
				}
            }
		}
    }

    public void notifyOperation(final IdentifiablesList source, boolean will, boolean isAdding, Set idents)
    {
		// Only the call after the operation (will is false) is handled. The call before it is
		// ignored.
		if (!will) {
			synchronized (src) {
				if (isAdding) {
					// Added objects go through regListen before their filtered subset is copied.
					// Removed ones go through regListen(false) and are then removed from the
					// destination by ID.
					regListen(true, idents);
					Set srcIdentifiables2Add=filterIdentifiables(idents);
					dst.addIdentifiables(srcIdentifiables2Add);
				} else {
					regListen(false, idents);
					dst.remIdentifiables(Identifiables.toIDsSet(idents));
				}
			}
		}
    }
}
