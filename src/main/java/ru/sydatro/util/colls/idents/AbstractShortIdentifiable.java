/*
 * Base for identifiables keyed by a Short. The primitive constructor boxes through
 * ImmutableStore.getShort, and both getters cast the stored ID back.
 */
package ru.sydatro.util.colls.idents;

import ru.sydatro.jext.ImmutableStore;

public abstract class AbstractShortIdentifiable extends AbstractIdentifiable implements ShortIdentifiable {

    protected AbstractShortIdentifiable(final Short shortID) {
        super(shortID);
    }

    protected AbstractShortIdentifiable(final short shortID) {
        this(ImmutableStore.getShort(shortID));
    }

    public short getID() {
        return getShortID().shortValue();
    }

    public Short getShortID() {
        return (Short)getIdentID();
    }
}
