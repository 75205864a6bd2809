/*
 * Concrete, non-extensible Integer-keyed identifiable whose string form is just its ID.
 */
package ru.sydatro.util.colls.idents;

public final class FinalIntegerIdentifiable extends AbstractIntegerIdentifiable {

    public FinalIntegerIdentifiable(final Integer intID) {
        super(intID);
    }

    public String toString() {
        return getIntegerID().toString();
    }
}
