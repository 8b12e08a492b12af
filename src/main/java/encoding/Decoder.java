/*
 * Returns a name unchanged when it has no '&'; otherwise copies it char by char, replacing each
 * '&'…'-' run with its decoded text.
 */
package encoding;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes names written in modified UTF-7: "&" + base64 of UTF-16 (',' for '/') + "-", and "&-"
 * for '&'. A run that cannot be decoded is kept as it is.
 */
public final class Decoder {

    private Decoder() {
    }

    public static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i++);
            // A '&' with no later '-' is copied as a plain char.
            int end = c == '&' ? s.indexOf('-', i) : -1;
            if (end < 0) {
                sb.append(c);
                continue;
            }
            if (end == i) {
                sb.append('&');
            } else {
                StringBuilder b64 = new StringBuilder(s.substring(i, end).replace(',', '/'));
                // Restores the padding the base64 decoder needs: "AGE" becomes "AGE=", which
                // decodes to the bytes 00 61, the char 'a'.
                while (b64.length() % 4 != 0) {
                    b64.append('=');
                }
                try {
                    sb.append(new String(Base64.getDecoder().decode(b64.toString()), StandardCharsets.UTF_16BE));
                } catch (IllegalArgumentException e) {
                    // Copies the whole run, from '&' through '-'.
                    sb.append(s, i - 1, end + 1);
                }
            }
            i = end + 1;
        }
        return sb.toString();
    }
}
