/*
 * Declares a component holding a selection of identifiables: callers read or set the selection,
 * and registered listeners receive the component and the selected set on each change.
 */
package ru.sydatro.util.colls.idents;

import java.util.EventListener;
import java.util.Set;

/* Компонент с выбором идентифицируемых объектов.
 * Уведомляет своих слушателей об изменении выбора.
 * */
public interface IdentifiablesVC {

	interface IdentsSelectionListener extends EventListener {
            void notifySelectionChanged(final IdentifiablesVC field, Set idents);
	}

        void done();

        void addIdentsSelectionListener(IdentsSelectionListener l);
        void removeIdentsSelectionListener(IdentsSelectionListener l);

        Set getSelectedIdentifiables();
        Set selectIdentifiables(Set identifiables);
}
