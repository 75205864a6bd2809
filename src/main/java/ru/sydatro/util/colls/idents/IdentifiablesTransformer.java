package ru.sydatro.util.colls.idents;

import java.util.EventListener;
import java.util.Set;

/* "Превращает" входной Set идентифицируемых объектов в выходной Set
 * идентифицируемых объектов. Уведомляет своего слушателя при изменении трансформера таким образом,
 * что это приводит к изменению выходного Set. Аналог - IdentifiablesFilter.
 * */
public interface IdentifiablesTransformer {

	/**
	 * Called when the transformer changes in a way that alters the output of transform.
	 */
	interface IdentifiablesTransformerListener extends EventListener {
        void notifyTransformerChanged(final IdentifiablesTransformer transformer);
	}

    void addIdentifiablesTransformerListener(IdentifiablesTransformerListener l);
    void removeIdentifiablesTransformerListener(IdentifiablesTransformerListener l);

    /**
     * Output elements must be Identifiable, since callers convert the result to ID sets.
     */
    Set transform(Set identifiables);

}
