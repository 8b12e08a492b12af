package base;

/** Names the items a registry lists. */
public class Registry {

    /** A named item. */
    public static class Entry {
        private final String name;

        /**
         * Protected, so only subclasses and this package create entries.
         */
        protected Entry(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
