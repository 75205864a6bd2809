package ru.sydatro.util.colls.idents;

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
        return identID == null ? 0 : identID.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Identifiable))
            return false;
        Object otherID = ((Identifiable) obj).getIdentID();
        return identID == null ? otherID == null : identID.equals(otherID);
    }

    public String toString() {
        return getClass().getName() + '[' + identID + ']';
    }
}
