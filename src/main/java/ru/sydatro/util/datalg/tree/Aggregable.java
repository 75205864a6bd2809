/*
 * Aggr that links upward to its parent; a null parent ends the chain.
 */
package ru.sydatro.util.datalg.tree;

public interface Aggregable extends Aggr {

    Aggregable getParentAggregable();
}
