/*
 * Writes LF, CR and CRLF breaks through CrlfOutputStream, some split across writes, and expects
 * each break to become exactly one CRLF. Two LFs in a row still give two CRLFs.
 */
package app.output;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CrlfOutputStreamTest {

  @Test
  void everyLineBreakBecomesOneCrlfAlsoAcrossWrites() throws Exception {
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    CrlfOutputStream out = new CrlfOutputStream(sink);
    out.write("a\nb\rc\r\nd\r".getBytes(StandardCharsets.US_ASCII));
    out.write('\n'); // ends the "\r" of the previous write: no second CRLF
    out.write('e');
    out.write('\n');
    out.write("\nf".getBytes(StandardCharsets.US_ASCII));
    assertEquals("a\r\nb\r\nc\r\nd\r\ne\r\n\r\nf", sink.toString(StandardCharsets.US_ASCII));
  }
}
