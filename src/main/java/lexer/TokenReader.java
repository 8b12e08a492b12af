package lexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tokens of a reply: words, quoted strings ("..." with backslash escapes), parentheses
 * and lists. raw tells whether the reply's names come as they are or still encoded.
 */
public final class TokenReader {
    private final String text;
    private final boolean raw;
    private int pos;

    public TokenReader(String text, boolean raw) {
        this.text = text;
        this.raw = raw;
    }

    public boolean isRaw() {
        return raw;
    }

    public void begin() {
        skipSpaces();
    }

    public void skipSpaces() {
        while (pos < text.length() && text.charAt(pos) == ' ') {
            pos++;
        }
    }

    /** The next char; -1 at the end. */
    public int peek() {
        return pos < text.length() ? text.charAt(pos) : -1;
    }

    public int read() {
        return pos < text.length() ? text.charAt(pos++) : -1;
    }

    public byte readByte() {
        // The char's low 8 bits; at the end, -1 stays -1.
        return (byte) read();
    }

    /** After spaces, consumes c if it comes next. */
    public boolean accept(char c) {
        skipSpaces();
        if (peek() == c) {
            pos++;
            return true;
        }
        return false;
    }

    /** After spaces, the chars up to a space, parenthesis or quote; null when there are none. */
    public String readWord() {
        skipSpaces();
        int start = pos;
        // Stops at a space, '(', ')' or '"', and leaves it unread.
        while (pos < text.length() && " ()\"".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        return pos == start ? null : text.substring(start, pos);
    }

    /** A quoted string or a word. */
    public String readToken() {
        skipSpaces();
        if (peek() != '"') {
            return readWord();
        }
        pos++;
        StringBuilder sb = new StringBuilder();
        // A backslash takes the next char as it is; an unclosed quote runs to the end of the text.
        for (int c = read(); c != '"' && c != -1; c = read()) {
            sb.append((char) (c == '\\' ? read() : c));
        }
        return sb.toString();
    }

    /** Skips to the ')' that closes the current list, leaving it unread. */
    public void skipRest() {
        int depth = 0;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // depth counts nested lists, so only a ')' at this level stops.
            if (c == ')' && depth == 0) {
                return;
            }
            // Quoted strings are skipped whole, so parentheses inside them do not count.
            if (c == '"') {
                readToken();
                continue;
            }
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            pos++;
        }
    }

    /** The tokens up to the closing ')' (consumed); a NIL word gives null. */
    public String[] readStringArray() {
        List<String> items = new ArrayList<>();
        while (!accept(')')) {
            // At the end without a ')', the list ends instead of looping.
            if (peek() == -1) {
                break;
            }
            boolean quoted = peek() == '"';
            String token = readToken();
            // null here means the next char is '(', which no word can start with; it is stepped
            // over.
            if (token == null) {
                pos++;
                continue;
            }
            // Only an unquoted NIL gives null; "NIL" in quotes stays text.
            items.add(!quoted && token.equalsIgnoreCase("NIL") ? null : token);
        }
        return items.toArray(new String[0]);
    }
}
