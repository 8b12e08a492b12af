/*
 * Checks both directions of LinkedCodec. write copies a date source's own output to the stream and
 * refuses other objects with IOException, and read turns an InputSource into a DecodedResult.
 */
package codec3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cache2.Item;
import input.InputSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;
import result.DecodedResult;

class LinkedCodecTest {

  @Test
  void writesDateSourcesAndReadsStreams() throws Exception {
    LinkedCodec codec = new LinkedCodec();
    Item item = new Item(1, 1);
    item.content = "body";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The item's content reaches the stream unchanged, with nothing added before or after it.
    codec.write(item, "x", out);
    assertEquals("body", out.toString(StandardCharsets.US_ASCII));
    // The same codec and stream are reused; only the kind of object differs.
    assertThrows(IOException.class, () -> codec.write("not an item", "x", out));

    // This source serves a single byte; its output side is not expected to be used, so it throws.
    InputSource source = new InputSource() {
      @Override
      public String getContentType() {
        return "x";
      }

      @Override
      public String getName() {
        return "x";
      }

      @Override
      public InputStream openStream() {
        return new ByteArrayInputStream(new byte[] {1});
      }

      @Override
      public OutputStream openOutputStream() {
        throw new UnsupportedOperationException();
      }
    };
    // Only the type of the result is checked, not what was decoded from the byte.
    assertInstanceOf(DecodedResult.class, codec.read(source));
  }
}
