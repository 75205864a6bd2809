/*
 * Keeps the destination list equal to the transformer's output for the whole source list. It
 * rebuilds that output in full whenever the transformer reports a change, when any Identifiable
 * reports a property change, or when the source finishes an add or remove. The constructor
 * registers with the transformer and runs a first refresh, and done() unregisters. Added and
 * removed items are passed to the inherited regListen.
 */
package ru.sydatro.util.colls.idents;

import java.beans.PropertyChangeEvent;
import java.util.Set;

public class IdentifiablesListTransformer extends AbstractIdentifiablesListsLinker 
						implements 
							IdentifiablesTransformer.IdentifiablesTransformerListener {
    protected final IdentifiablesTransformer transformer;
    protected final boolean keepExisting;
    
	public IdentifiablesListTransformer(IdentifiablesList src, IdentifiablesList dst,
                                                    IdentifiablesTransformer transformer) 
    {
		this(src,dst,transformer,true);
	}
	
	public IdentifiablesListTransformer(IdentifiablesList src, IdentifiablesList dst,
                                                    IdentifiablesTransformer transformer,
                                                    boolean keepExisting) 
    {
		super(src,dst);
		this.transformer=transformer;
		this.keepExisting=keepExisting;
		transformer.addIdentifiablesTransformerListener(this);
                notifyTransformerChanged(transformer);
	}
	
    public void done()
    {
		transformer.removeIdentifiablesTransformerListener(this);
		super.done();
    }

    protected final Set transformIdentifiables(Set identifiables)
    {
		return transformer.transform(identifiables);
    }
    
    public void fullRefresh()
    {
		synchronized (dst) {
			synchronized (src) {
				Set newDstIdents=transformIdentifiables(src.getAllAsSet());
				Set ids2Del=Identifiables.toIDsSet(dst.getAllAsSet());
				// With keepExisting, destination items whose IDs appear in the new output are
				// kept, so only the missing IDs are deleted; without it the whole destination is
				// cleared before the new output is added.
				if (keepExisting) ids2Del.removeAll(Identifiables.toIDsSet(newDstIdents));
				dst.remIdentifiables(ids2Del);
				dst.addIdentifiables(newDstIdents);
			}
		}
    }

    public final void notifyTransformerChanged(final IdentifiablesTransformer trans)
    {
		fullRefresh();
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
		if (evt.getSource() instanceof Identifiable) {
			notifyTransformerChanged(transformer);
		}
    }
    
    public void notifyOperation(final IdentifiablesList source, boolean will, boolean isAdding, Set idents)
    {
		if (!will) {
			// Only after-the-fact notifications (will is false) do any work, and the refresh
			// recomputes from the full source, so idents serves only as the argument to regListen.
			fullRefresh();
			synchronized (src) {
				if (isAdding) {
					regListen(true, idents);
				} else {
					regListen(false, idents);
				}
			}
		}
    }
}
