package ru.sydatro.util.colls.idents;

import java.util.EventListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public interface IdentifiablesList {

    void addChangeListener(IdentifiablesList.ChangeListener l);
    void removeChangeListener(IdentifiablesList.ChangeListener l);

    void done();

    int getRowCount();

    Identifiable getIdentifiableAtRow(int row);

    Integer getRow4Identifiable(Identifiable ident);
    Map getRows4Identifiables(Set identifiables);
    
    void addIdentifiables(Set identifiables);

    /**
     * 
     * @param identifiableIDs IDs of Identifiable to remove from contents.
     * @return Set of removed Identifiable.
     */

    Set remIdentifiables(Set identifiableIDs);

    Map getAllAsMap();
    Set getAllAsSet();

    /**
     * Each change is fired twice: will=true before contents change, will=false after, with the
     * same idents set.
     */
    interface ChangeListener extends EventListener {
        void notifyOperation(IdentifiablesList source, boolean will, boolean isAdding, Set idents);
    }

    /**
     * Суммирует содержимое источников {@code sources} в приемник {@code destination}
     * при любых изменения содержимого любого из них.
     * Т.е. идея суммируемого набора состоит в том, что при добавлении в достаточно изолированный набор 
     * сразу попадают в общий с тем, имеющим аналогичные значения ID.
     * Аналогично изъятие. 
     */

    public class Summator implements IdentifiablesList.ChangeListener {

        private final Set sources;
        private final IdentifiablesList destination;

        public Summator(final Set sources, final IdentifiablesList destination) {
            super();
            this.sources = sources;
            this.destination = destination;
            // Listening starts before the first sum, so members added meanwhile are not lost.
            // Repeats are dropped by addIdentifiables.
            setListen(true);
            sum();
        }

        private final void sum() {
            for (Iterator it = sources.iterator(); it.hasNext();) {
                IdentifiablesList src = (IdentifiablesList)it.next();
                destination.addIdentifiables(src.getAllAsSet());
            }
        }

        public void done() {
            setListen(false);
        }

        public void notifyOperation(final IdentifiablesList source, final boolean will,
                                    final boolean isAdding, final Set idents)
        {
            // Only completed changes are mirrored; will=true events are ignored.
            if (!will) {
                if (isAdding) {
                    destination.addIdentifiables(idents); 
                } else {
                    // remIdentifiables takes IDs, so the removed elements are mapped to their IDs
                    // first.
                    destination.remIdentifiables(Identifiables.toIDsSet(idents));
                }
            }
        }

        private final void setListen(final boolean listen) {
            for (Iterator it = sources.iterator(); it.hasNext();) {
                IdentifiablesList src = (IdentifiablesList)it.next();
                if (listen)
                    src.addChangeListener(this);
                else
                    src.removeChangeListener(this);
            }
        }
    }
}
