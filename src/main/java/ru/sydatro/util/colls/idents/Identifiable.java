package ru.sydatro.util.colls.idents;

import ru.sydatro.util.SimpleBean;

/**
 * Sets and maps in this package compare these objects only by ID. Two instances with equal IDs
 * count as the same element, and one replaces or hides the other.
 */
public interface Identifiable extends SimpleBean {

    /**
     *
     * должно возвращать объект, образующий "чистое" 
     *   значение ключа, на основе которого надо формиравать
     *   хеш-код и предикат равенства.
     *   
     * @return ID этого Identifiable.
     */

    Object getIdentID();

    /**
     * Обязан возвращать хеш-код по getIdentID().
     * @return хеш-код по getIdentID().
     */

    int hashCode();

    /**
     * Обязан возвращать результат сравнения getIdentID ().equals(((Identifiable)obj).getIdentID ()).
     * @param obj другой Identifiable.
     * @return результат сравнения объектов "чистых" ключей.
     */

    boolean equals(Object obj);
}
