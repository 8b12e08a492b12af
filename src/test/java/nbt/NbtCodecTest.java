/*
 * Round-trips a YAML-style map through NbtCodec and a Netty buffer, then checks that truncated,
 * unknown or mixed-type data throws.
 */
package nbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class NbtCodecTest {

  @Test
  void yamlTreeSurvivesTheWireAsAMutableCompound() {
    // Mixes a string, a boolean, an int, a double, a nested map holding an int list, and an empty
    // list.
    Map<String, Object> yaml = Map.of(
        "name", "plains", "natural", true, "height", 384, "scale", 1.5,
        "effects", Map.of("sky", List.of(7907327, 0)), "tags", List.of());
    ByteBuf buffer = Unpooled.buffer();
    NbtCodec.writeNbt(buffer, NbtCodec.fromMap(yaml));

    @SuppressWarnings("unchecked")
    Map<String, Object> decoded = (Map<String, Object>) NbtCodec.decode(buffer);

    // The boolean comes back as byte 1; the other values keep their Java types.
    assertEquals(Map.of(
        "name", "plains", "natural", (byte) 1, "height", 384, "scale", 1.5,
        "effects", Map.of("sky", List.of(7907327, 0)), "tags", List.of()), decoded);
    // Decoding consumed every byte that was written.
    assertEquals(0, buffer.readableBytes());
    // Clearing succeeds, so the decoded map is mutable, unlike the Map.of input.
    decoded.clear();
  }

  @Test
  void truncatedOrUnknownDataThrows() {
    ByteBuf buffer = Unpooled.buffer();
    NbtCodec.writeNbt(buffer, Map.of("key", "value"));
    // Dropping the last two bytes leaves the compound incomplete.
    assertThrows(RuntimeException.class, () -> NbtCodec.decode(buffer.slice(0, buffer.readableBytes() - 2)));
    // A lone byte that decode rejects.
    assertThrows(IllegalArgumentException.class, () -> NbtCodec.decode(Unpooled.wrappedBuffer(new byte[] {13})));
    // A list mixing an int and a string cannot be written.
    assertThrows(IllegalArgumentException.class, () -> NbtCodec.writeNbt(Unpooled.buffer(), List.of(1, "two")));
  }
}
