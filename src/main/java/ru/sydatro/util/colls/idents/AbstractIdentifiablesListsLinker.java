/*
 * Links a source list to a destination list. It listens both to add and remove operations on the
 * source and to property changes of each identifiable held in the source. Subclasses supply
 * propertyChange and notifyOperation to carry those changes into dst. The constructor subscribes
 * at once, and done must be called to undo both kinds of subscription.
 */
package ru.sydatro.util.colls.idents;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractIdentifiablesListsLinker implements IdentifiablesList.ChangeListener, PropertyChangeListener {

    protected final IdentifiablesList src;
    protected final IdentifiablesList dst;
    
    public AbstractIdentifiablesListsLinker(final IdentifiablesList src,
                                            final IdentifiablesList dst)
    {
        super();
        this.src = src;
        this.dst = dst;
        // Holding the source's monitor while subscribing and reading its contents keeps
        // synchronized mutators such as those of DefaultIdentifiablesList from changing the list
        // in between. Without it, an identifiable could be missed or registered twice.
        synchronized (src) {
            src.addChangeListener(this);
            Set srcIdentifiables = src.getAllAsSet();
            regListen(true, srcIdentifiables);
        }
    }

    /**
     * Reverses the constructor's work: it stops listening to the source, then unhooks the property
     * listener from every identifiable the source holds at that moment.
     */
    public void done() {
        synchronized (src) {
            src.removeChangeListener(this);
            regListen(false, src.getAllAsSet());
        }
    }

    public IdentifiablesList getSrc() {
        return src;
    }

    public IdentifiablesList getDst() {
        return dst;
    }

    protected final void regListen(final boolean doReg, final Identifiable ident) {
        if (doReg) {
            ident.addPropertyChangeListener(this);
        } else {
            ident.removePropertyChangeListener(this);
        }
    }

    /**
     * Applies the single-identifiable overload to each element; the set must contain only
     * Identifiable instances or the cast fails.
     */
    protected final void regListen(final boolean doReg, final Set identifiables) {
        Iterator it = identifiables.iterator();
        while (it.hasNext()) {
            Identifiable ident = (Identifiable)it.next();
            regListen(doReg, ident);
        }
    }

    public abstract void propertyChange(PropertyChangeEvent evt);

    public abstract void notifyOperation(IdentifiablesList source, boolean will, boolean isAdding, Set idents);
}
