/*
 * Checks that MapCodec parses a parenthesised list of key/value strings from a TokenReader into a
 * map. NIL gives a null value or a null map, and serialize output reads back.
 */
package mapcodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import errors.ParseException;
import java.util.HashMap;
import java.util.Map;
import lexer.TokenReader;
import org.junit.jupiter.api.Test;

class MapCodecTest {

  @Test
  void parsesPairsAndNilAndRejectsAnOddList() throws Exception {
    Map<String, String> expected = new HashMap<>();
    expected.put("name", "a \"b\"");
    expected.put("version", null);
    // Escaped quotes inside the value come back unescaped, and NIL becomes a null value.
    assertEquals(expected,
        new MapCodec(new TokenReader(" (\"name\" \"a \\\"b\\\"\" \"version\" NIL)", true)).getEntries());
    // A bare NIL in place of the list gives a null map, not an empty one.
    assertNull(new MapCodec(new TokenReader("NIL", true)).getEntries());
    // A lone string leaves a key without a value, so the constructor throws.
    assertThrows(ParseException.class, () -> new MapCodec(new TokenReader("(\"name\")", true)));
  }

  @Test
  void serializedMapReadsBack() throws Exception {
    Map<String, String> map = Map.of("k", "v");
    // Round trip: the text from serialize goes straight into a new TokenReader.
    assertEquals(map, new MapCodec(new TokenReader(MapCodec.serialize(map).toString(), true)).getEntries());
  }
}
