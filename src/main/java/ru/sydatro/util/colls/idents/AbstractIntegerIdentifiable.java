/*
 * Base for identifiables keyed by an Integer. The primitive constructor boxes through
 * ImmutableStore.getInteger, and both getters cast the stored ID back.
 */
package ru.sydatro.util.colls.idents;

import ru.sydatro.jext.ImmutableStore;

public abstract class AbstractIntegerIdentifiable extends AbstractIdentifiable implements IntegerIdentifiable {

    protected AbstractIntegerIdentifiable(final Integer intID) {
        super(intID);
    }

    protected AbstractIntegerIdentifiable(final int intID) {
        this(ImmutableStore.getInteger(intID));
    }

    public int getID() {
        return getIntegerID().intValue();
    }

    public Integer getIntegerID() {
        return (Integer)getIdentID();
    }
}
