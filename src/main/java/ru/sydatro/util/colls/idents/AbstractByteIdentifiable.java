/*
 * Base for identifiables keyed by a Byte: the boxed ID goes to the superclass, and getID and
 * getByteID read it back with a cast.
 */
package ru.sydatro.util.colls.idents;

import ru.sydatro.jext.ImmutableStore;

public abstract class AbstractByteIdentifiable extends AbstractIdentifiable implements ByteIdentifiable {

    protected AbstractByteIdentifiable(final Byte shortID) {
        super(shortID);
    }

    protected AbstractByteIdentifiable(final byte shortID) {
        this(ImmutableStore.getByte(shortID));
    }

    public byte getID() {
        return getByteID().byteValue();
    }

    public Byte getByteID() {
        return (Byte)getIdentID();
    }
}
