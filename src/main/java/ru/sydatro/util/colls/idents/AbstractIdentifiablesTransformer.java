/*
 * Base for transformers that map one set of identifiables to another through the abstract
 * transform. Listeners are kept under the IdentifiablesTransformerListener class in the inherited
 * listenerList. fireTransformerChanged hands this transformer to each of them.
 */
package ru.sydatro.util.colls.idents;

import java.util.Set;

public abstract class AbstractIdentifiablesTransformer extends AbstractIdentifiablesListsLinkerDelegate
    implements IdentifiablesTransformer
{

    protected AbstractIdentifiablesTransformer() {
        super();
    }

    public abstract Set transform(Set identifiables);

    public synchronized void addIdentifiablesTransformerListener(final IdentifiablesTransformerListener l) {
        listenerList.add(IdentifiablesTransformerListener.class, l);
    }

    public synchronized void removeIdentifiablesTransformerListener(final IdentifiablesTransformerListener l) {
        listenerList.remove(IdentifiablesTransformerListener.class, l);
    }

    protected synchronized void fireTransformerChanged() {
        Object[] listeners = listenerList.getListenerList();
        // The loop steps backwards over class and listener pairs, so the latest listener is called
        // first.
        for (int i = listeners.length - 2; i>=0; i-=2) {
            if (listeners[i]== IdentifiablesTransformerListener.class) {
                IdentifiablesTransformerListener l = (IdentifiablesTransformerListener)listeners[i+1];
                l.notifyTransformerChanged(this);
            }
        }
    }
}
