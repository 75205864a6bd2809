/*
 * Base for named, described objects whose identity is the name alone. Equality, hash code and text
 * form all use only the name, so two instances with the same name but different descriptions count
 * as equal.
 */
package ru.sydatro.db.uf;

/**
 * Named object with a description; equal, hashed and shown by name.
 */
public abstract class AbstractDescribable implements UnDescibable {

    private final String name;
    private final String description;

    protected AbstractDescribable(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int hashCode() {
        return name.hashCode();
    }

    public boolean equals(Object o) {
        // Equal to an instance of any other AbstractDescribable subclass that has the same name.
        return o instanceof AbstractDescribable && name.equals(((AbstractDescribable) o).getName());
    }

    public String toString() {
        return name;
    }
}
