/*
 * Identifiable exposing its ID as a primitive int and a boxed Integer.
 */
package ru.sydatro.util.colls.idents;

// Для удобства
public interface IntegerIdentifiable extends Identifiable {
	int getID();
	Integer getIntegerID();
}
