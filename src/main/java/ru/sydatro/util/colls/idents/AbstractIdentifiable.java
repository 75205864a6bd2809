/*
 * Bean whose identity is an immutable ID object given at construction. Equality, hash code and
 * text form all derive from that ID, and a null ID is accepted.
 */
package ru.sydatro.util.colls.idents;

import java.util.Objects;

import ru.sydatro.util.AbstractBean;

/**
 * Identifiable, equal and hashed by its ID, with property-change support.
 */
public abstract class AbstractIdentifiable extends AbstractBean implements Identifiable {

    private final Object identID;

    protected AbstractIdentifiable(final Object identID) {
        this.identID = identID;
    }

    public Object getIdentID() {
        return identID;
    }

    public int hashCode() {
        return Objects.hashCode(identID);
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Identifiable))
            return false;
        // Compares with any Identifiable, not only this class; Objects.equals makes two null IDs
        // equal.
        return Objects.equals(identID, ((Identifiable) obj).getIdentID());
    }

    public String toString() {
        return getClass().getName() + '[' + identID + ']';
    }
}
