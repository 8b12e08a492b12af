package model;

/** A kind of data: its Java class, its type name and a readable name. */
public class Descriptor {
    private final Class<?> type;
    private final String name;
    private final String label;

    public Descriptor(Class<?> type, String name, String label) {
        this.type = type;
        this.name = name;
        this.label = label;
    }

    public String name() {
        return name;
    }

    /** Same type name, ignoring case, and same Java class. */
    public boolean matches(Descriptor other) {
        // Needs the same Class object, not a subclass; a null name never matches, not even another
        // null.
        return other != null && type == other.type && name != null && name.equalsIgnoreCase(other.name);
    }

    @Override
    public String toString() {
        return label + "[" + name + ", " + type.getName() + "]";
    }
}
