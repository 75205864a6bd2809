/*
 * Identifiable exposing its ID as a primitive long and a boxed Long.
 */
package ru.sydatro.util.colls.idents;

// Для удобства
public interface LongIdentifiable extends Identifiable {
	long getID();
	Long getLongID();
}
