/*
 * Identifiable whose key is exposed as both a primitive and a boxed byte.
 */
package ru.sydatro.util.colls.idents;

public interface ByteIdentifiable extends Identifiable {

    byte getID();
    Byte getByteID();
}
