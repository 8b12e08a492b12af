package text;

/** Parses numbers straight from ASCII bytes. */
public final class HexParser {

    private HexParser() {
    }

    /** The number in b[start..end) in the given radix; NumberFormatException when a byte is no digit. */
    public static int parseInt(byte[] b, int start, int end, int radix) throws NumberFormatException {
        if (start >= end) {
            throw new NumberFormatException("empty");
        }
        int result = 0;
        for (int i = start; i < end; i++) {
            // The mask keeps bytes 128-255 from turning negative. A sign such as '-' is no digit
            // and is refused.
            int digit = Character.digit((char) (b[i] & 0xff), radix);
            if (digit < 0) {
                throw new NumberFormatException(new String(b, start, end - start, java.nio.charset.StandardCharsets.ISO_8859_1));
            }
            // For "1f" in radix 16: 1, then 1*16+15 = 31.
            result = result * radix + digit;
        }
        return result;
    }
}
