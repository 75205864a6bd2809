package ru.sydatro.db.schexp;

abstract class Describable {

    private final String desc;

    Describable(final String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns s2 when s1 is null or has zero length.
     */
    static String nvl(final String s1, final String s2) {
        return ((s1 != null) && (s1.length() > 0)) ? s1 : s2;
    }


    /** checks if the object is a Describable with an equal desc
     * @param o checked object
     * @return true if equal, false otherwise
     */
    public boolean equals(Object o) {
        if (o instanceof Describable) {
            final Describable d = (Describable)o;
            // Compares desc only and ignores the runtime class, so any two Describables with equal
            // descriptions match.
            return (desc == d.desc) || desc.equals(d.desc);
        }
        return false;
    }

    public int hashCode() {
        return (desc == null) ? 0 : desc.hashCode();
    }
}
