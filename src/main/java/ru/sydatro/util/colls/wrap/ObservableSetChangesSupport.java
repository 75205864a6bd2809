/*
 * Observable collection wrapper typed as a Set; it adds no behaviour of its own.
 */
package ru.sydatro.util.colls.wrap;

import java.util.Set;

public class ObservableSetChangesSupport extends ObservableCollectionChangesSupport implements Set {
    public ObservableSetChangesSupport(final Set wrapped) {
        super(wrapped);
    }
}
