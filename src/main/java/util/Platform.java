package util;

/** Settings read from system properties. */
public final class Platform {

    private Platform() {
    }

    /** The property as a boolean ("true" without case); def when it is absent or unreadable. */
    public static boolean getBoolean(String name, boolean def) {
        // Also covers a denied, empty or null name passed to System.getProperty; each gives def.
        try {
            String value = System.getProperty(name);
            return value == null ? def : Boolean.parseBoolean(value);
        } catch (RuntimeException e) {
            return def;
        }
    }
}
