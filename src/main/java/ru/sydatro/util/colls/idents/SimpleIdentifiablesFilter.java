package ru.sydatro.util.colls.idents;

import java.beans.PropertyChangeEvent;

/* Реализация IdentifiablesFilter по упрощённой схеме, при которой проверка
 * (а) isReceptee(...) остается неизменной и после изменения полей объекта.
 * Эта простая реализация интерфейса IdentifiablesFilter  
 * */
public abstract class SimpleIdentifiablesFilter extends AbstractIdentifiablesFilter {
    /* Filtering by object per se only, the property change is ignored
     */
    public boolean isRecepteeAfterPropChange(Identifiable ident, PropertyChangeEvent evt)
    {
        // The event is not examined, so the result depends only on the object's current state.
        return isReceptee(ident);
    }
}
