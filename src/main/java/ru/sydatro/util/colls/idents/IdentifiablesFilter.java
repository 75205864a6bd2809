/*
 * Contract for a filter that tests whether an identifiable qualifies, either directly or after a
 * property change, and notifies registered listeners when its criteria change.
 */
package ru.sydatro.util.colls.idents;

import java.beans.PropertyChangeEvent;
import java.util.EventListener;

public interface IdentifiablesFilter {

    void addIdentifiablesFilterListener(IdentifiablesFilterListener l);
    void removeIdentifiablesFilterListener(IdentifiablesFilterListener l);

    boolean isReceptee(Identifiable ident);
    boolean isRecepteeAfterPropChange(Identifiable ident, PropertyChangeEvent evt);

    interface IdentifiablesFilterListener extends EventListener {
        void notifyFilterChanged(IdentifiablesFilter source);
    }
}
