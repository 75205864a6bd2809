/*
 * Declares a predicate over arbitrary objects, plus listener registration so that holders of a
 * filter learn when its acceptance rule changes.
 */
package ru.sydatro.util.flt;

import java.util.EventListener;

public interface ObjectsFilter {

    boolean isObjectAcceptable(Object o);

    void addObjectsFilterListener(Listener l);

    void removeObjectsFilterListener(Listener l);

    public static interface Listener extends EventListener {

        void notifyFilterChanged(ObjectsFilter filter);

    }

}
