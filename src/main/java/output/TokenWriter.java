/*
 * Appends to a single StringBuilder and puts one space before every part except the first. For
 * example, writeToken("A") followed by writeString(null) gives A NIL.
 */
package output;

/** Builds a reply argument: words, quoted strings and parenthesised lists, space-separated. */
public class TokenWriter {
    private final StringBuilder text = new StringBuilder();

    public TokenWriter() {
    }

    public void writeToken(String token) {
        separate();
        text.append(token);
    }

    /** A quoted string; null writes NIL. */
    public void writeString(String value) {
        separate();
        if (value == null) {
            text.append("NIL");
            return;
        }
        // Backslashes are escaped before quotes. In the other order, the backslash added for a
        // quote would be doubled again.
        text.append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }

    public void writeWriter(TokenWriter inner) {
        separate();
        text.append('(').append(inner.text).append(')');
    }

    private void separate() {
        if (!text.isEmpty()) {
            text.append(' ');
        }
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
