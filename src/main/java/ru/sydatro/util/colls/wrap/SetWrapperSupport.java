/*
 * Collection wrapper that accepts a Set and implements Set without adding members.
 */
package ru.sydatro.util.colls.wrap;

import java.util.Set;

public class SetWrapperSupport extends CollectionWrapperSupport implements Set {

    public SetWrapperSupport(final Set wrapped) {
        super(wrapped);
    }

}
