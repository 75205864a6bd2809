/*
 * Contract for named, described items that redeclares equals and hashCode.
 */
package ru.sydatro.db.uf;

public interface UnDescibable{

    String getName();

    String getDescription();

    boolean equals(Object o);

    int hashCode();
}
