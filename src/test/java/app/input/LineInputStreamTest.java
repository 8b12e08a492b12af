/*
 * Reads a text mixing LF, CR and CRLF endings, with an empty line and a UTF-8 line, through
 * LineInputStream. The same six lines and then null are expected both from a stream that supports
 * mark and from one that does not.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class LineInputStreamTest {

  private static void assertLines(InputStream in) throws Exception {
    LineInputStream lines = new LineInputStream(in, true);
    for (String expected : new String[] {"one", "two", "", "three", "vier ü", "last"}) {
      // The line "vier ü" shows the bytes are decoded as UTF-8.
      assertEquals(expected, lines.readLine());
    }
    assertNull(lines.readLine());
  }

  private static byte[] text() {
    return "one\ntwo\r\n\rthree\r\r\nvier ü\nlast".getBytes(StandardCharsets.UTF_8);
  }

  @Test
  void readsLinesEndedByLfCrOrCrlf() throws Exception {
    assertLines(new ByteArrayInputStream(text()));
  }

  @Test
  void putsBackTheByteAfterCrWhenTheStreamCannotMark() throws Exception {
    // Reporting no mark support keeps the reader from using mark and reset to look past a CR.
    assertLines(new FilterInputStream(new ByteArrayInputStream(text())) {
      @Override
      public boolean markSupported() {
        return false;
      }
    });
  }
}
