/*
 * Adds an abstract name to a described object and prints both in toString.
 */
package ru.sydatro.db.schexp;

abstract class AbsNamed extends Describable {

    AbsNamed(String desc) {
        super(desc);
    }

    public abstract String getName();

    public String toString() {
        return super.toString() + ", name=" + getName() + ", desc=" + getDesc();
    }


}
