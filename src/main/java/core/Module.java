package core;

/** Describes a plug-in module: its category, name, class, vendor and version. */
public class Module {
    private final Category category;
    private final String name;
    private final String className;
    private final String vendor;
    private final String version;

    /**
     * Keeps all five values as given, with none of them checked.
     */
    public Module(Category category, String name, String className, String vendor, String version) {
        this.category = category;
        this.name = name;
        this.className = className;
        this.vendor = vendor;
        this.version = version;
    }

    /** The kinds of module. */
    public enum Category {
        /**
         * The only category defined.
         */
        GENERAL
    }
}
