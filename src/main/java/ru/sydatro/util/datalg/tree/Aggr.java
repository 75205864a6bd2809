/*
 * Element exposing one wrapped object, with hashCode and equals redeclared in its contract.
 */
package ru.sydatro.util.datalg.tree;

public interface Aggr {

    Object getAggrObject();

    int hashCode();

    boolean equals(Object o);
}
