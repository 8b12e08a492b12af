/*
 * Checks ValueCodec alone and wrapped around another codec. Alone, it returns its own value for a
 * descriptor whose MIME type matches its own ignoring case, throws IOException for another type,
 * writes strings in the default charset and byte arrays unchanged, and refuses other objects.
 * Given a delegate, its types, decode, read and write come from the delegate.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.serialization.SerializationException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import model.Descriptor;
import org.junit.jupiter.api.Test;

class ValueCodecTest {

  @Test
  void fixedValueIsDecodedForItsOwnTypeAndWritten() throws Exception {
    ValueCodec codec = new ValueCodec(null, "hello", "text/plain");
    // "TEXT/PLAIN" against "text/plain" shows the type check ignores case; assertSame shows the
    // very instance is returned.
    assertSame("hello", codec.decode(new Descriptor(String.class, "TEXT/PLAIN", "x"), null));
    assertThrows(IOException.class,
        () -> codec.decode(new Descriptor(String.class, "text/html", "x"), null));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    codec.write("héllo", "text/plain", out);
    codec.write(new byte[] {1, 2}, "text/plain", out);
    // The stream holds the encoded string followed by the two raw bytes, so all but the last two
    // bytes decode back to "héllo".
    assertEquals("héllo", new String(out.toByteArray(), 0, out.size() - 2, java.nio.charset.Charset.defaultCharset()));
    assertEquals(2, out.toByteArray()[out.size() - 1]);
    assertThrows(SerializationException.class, () -> codec.write(42, "text/plain", out));
  }

  @Test
  void delegateAnswersWhenGiven() throws Exception {
    ValueCodec inner = new ValueCodec(null, "inner", "a/b");
    ValueCodec outer = new ValueCodec(inner, "outer", "c/d");
    // The outer codec reports the inner codec's descriptor instance as its own type.
    assertSame(inner.getTypes()[0], outer.getTypes()[0]);
    assertSame("inner", outer.decode(inner.getTypes()[0], null));
    assertSame("inner", outer.read(null));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Written under the inner type "a/b", the string comes out as its plain bytes.
    outer.write("x", "a/b", out);
    assertEquals("x", out.toString(StandardCharsets.US_ASCII));
  }
}
