/*
 * Marks types that ObjectUtil.isImmutable treats as immutable and shares one exception for
 * forbidden mutations.
 */
package ru.sydatro;

public interface Immutable {
   UnsupportedOperationException ILLEGAL_USAGE =
           new UnsupportedOperationException("Illegal usage of artificial immutable object!");
}
