package ru.sydatro.db.schexp;

/**
 * Object with a name and a description; the description defaults to the name when empty.
 */
abstract class Named extends AbsNamed {

    private final String name;

    Named(String name, String desc) {
        // A null or empty desc is replaced by the name, so Named("X", null) equals Named("X",
        // "X").
        super(nvl(desc, name));
        this.name = name;
    }

    public String getName() {
        return name;
    }

    
    /**
     * true if name and desc are equal
     */
    public boolean equals(Object o) {
        // Requires an equal desc through Describable as well as an equal name.
        if (super.equals(o) && (o instanceof Named)) {
            final Named n = (Named)o;
            return (name == n.name) || name.equals(n.name);
        }
        return false;
    }

}
