/*
 * Declares a tree node that is also Identifiable and Aggregable, exposing its root, its parent,
 * its name and a raw set of identifiables.
 */
package ru.sydatro.util.datalg.tree.typi;

import java.util.Set;

import ru.sydatro.util.colls.idents.Identifiable;
import ru.sydatro.util.datalg.tree.Aggregable;

public interface TNode extends Identifiable, Aggregable {

    public TNode getRoot();
    public TNode getParent();
    public String getName();

    public Set getIdentifiablesSet();

}
