/*
 * Identifiable exposing its ID as a primitive short and a boxed Short.
 */
package ru.sydatro.util.colls.idents;

// Для удобства
public interface ShortIdentifiable extends Identifiable {
	short getID();
	Short getShortID();
}
