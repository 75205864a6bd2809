/*
 * Template for a sum of two parts computed by subclasses; getSum adds getSum1 and getSum2, in that
 * order.
 */
package ru.sydatro.db.defined.sample;

public abstract class SumMaster {

    protected abstract int getSum1();
    protected abstract int getSum2();
    
    
    final public int getSum(){
        return getSum1() + getSum2();
    }
}
