/*
 * Base for identifiables keyed by a Long, built either from a boxed or primitive value or from two
 * 32-bit halves packed into one long.
 */
package ru.sydatro.util.colls.idents;

import ru.sydatro.jext.ImmutableStore;

public abstract class AbstractLongIdentifiable extends AbstractIdentifiable implements LongIdentifiable {

    protected AbstractLongIdentifiable(final Long longID) {
        super(longID);
    }

    protected AbstractLongIdentifiable(final long longID) {
        this(ImmutableStore.getLong(longID));
    }

    /**
     * The low half is masked so a negative loid does not sign-extend over the high bits. For
     * example, hiid=1 and loid=-1 give 0x1FFFFFFFF, whereas without the mask the result would be
     * -1.
     */
    protected AbstractLongIdentifiable(final int hiid, final int loid) {
        this(((long)hiid) << 32 | (loid & 0xFFFFFFFFL));
    }

    public long getID() {
        return getLongID().longValue();
    }

    public Long getLongID() {
        return (Long)getIdentID();
    }
}
