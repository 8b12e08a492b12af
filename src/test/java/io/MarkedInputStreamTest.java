/*
 * Checks that MarkedInputStream.slice gives a window whose position, reads and nested slices all
 * count from the window's own start.
 */
package io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class MarkedInputStreamTest {

  @Test
  void slicesAreRelativeToTheirWindow() throws Exception {
    MarkedInputStream in = new MarkedInputStream("0123456789".getBytes(StandardCharsets.US_ASCII));
    // Slice 2 to 8 of ten digits holds digits 2 through 7; the end is exclusive.
    MarkedInputStream window = (MarkedInputStream) in.slice(2, 8);
    assertEquals("234567", new String(window.readAllBytes(), StandardCharsets.US_ASCII));

    window = (MarkedInputStream) in.slice(2, 8);
    // One read moves the position to 1, counted from the window start and not from the parent's.
    window.read();
    assertEquals(1, window.position());
    // Nested offsets count from the window start, not from the read position: 2 to 4 gives digits
    // 4 and 5, and an end of -1 runs to the window's last digit, 7.
    assertEquals("45", new String(window.slice(2, 4).readAllBytes(), StandardCharsets.US_ASCII));
    assertEquals("4567", new String(window.slice(2, -1).readAllBytes(), StandardCharsets.US_ASCII));
  }
}
