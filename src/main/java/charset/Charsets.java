package charset;

import java.nio.charset.Charset;

/** Charset names. */
public final class Charsets {

    private Charsets() {
    }

    /** The canonical name of a charset the JVM knows; other names come back unchanged. */
    public static String normalize(String name) {
        try {
            // Bad, unsupported and null names all throw IllegalArgumentException, so null comes
            // back as null.
            return Charset.forName(name).name();
        } catch (IllegalArgumentException e) {
            return name;
        }
    }
}
