/*
 * Checks that CachedContent turns LF into CRLF. It keeps those bytes when they fit the limit, and
 * otherwise converts the item's current content each time writeTo runs.
 */
package cache2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CachedContentTest {

  /**
   * ISO-8859-1 maps each byte to exactly one char, so the string mirrors the written bytes.
   */
  private static String written(CachedContent cached) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    cached.writeTo(out);
    return out.toString(StandardCharsets.ISO_8859_1);
  }

  @Test
  void keepsTheCrlfFormWithinTheLimitAndRestreamsPastIt() throws Exception {
    Item item = new Item(1, 1);
    item.content = "ab\ncd\n";

    CachedContent kept = new CachedContent(item, 8);
    assertEquals(8, kept.size());
    // Changing the item after construction shows that the kept copy is what gets written.
    item.content = "changed";
    assertEquals("ab\r\ncd\r\n", written(kept));

    item.content = "ab\ncd\n";
    // Seven is one below the eight bytes of ab\r\ncd\r\n, so writeTo converts whatever the item
    // holds at that moment.
    CachedContent dropped = new CachedContent(item, 7);
    assertEquals(8, dropped.size());
    item.content = "x\ny";
    assertEquals("x\r\ny", written(dropped));
  }
}
