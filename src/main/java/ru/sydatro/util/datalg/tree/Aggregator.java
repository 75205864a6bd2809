/*
 * Aggr that links downward through an ordered list of child aggregators.
 */
package ru.sydatro.util.datalg.tree;

import java.util.List;

public interface Aggregator extends Aggr {

    List getChildrenOfAggregator();
}
