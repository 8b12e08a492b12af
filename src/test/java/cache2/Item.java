/*
 * Implements a Cell for tests. Every accessor returns a public field that the test sets, and
 * writeTo emits content as ISO-8859-1 bytes.
 */
package cache2;

import cache.Cell;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import model.Element;

/** A DateSource for the tests: a Cell with fixed keys, date, elements, texts and content. */
public class Item extends Cell {
  public final int key;
  public Date date;
  public Element[] elements;
  public String[] texts;
  public String content = "";

  public Item(int index, int key) {
    super(index);
    this.key = key;
  }

  /**
   * Sets the inherited removed flag and returns this, so a removed item can be built in one
   * expression.
   */
  public Item removed() {
    removed = true;
    return this;
  }

  @Override
  public int intKey() {
    return key;
  }

  @Override
  public long longKey() {
    // Shifts the key past the int range. Key 1 gives 10000000001, so longKey never equals any int
    // value.
    return key + 10_000_000_000L;
  }

  @Override
  public Date getDate() {
    return date;
  }

  @Override
  public Date currentDate() {
    return date;
  }

  @Override
  public Element[] getElements() {
    return elements;
  }

  /**
   * Ignores the name and returns the same array for every lookup.
   */
  @Override
  public String[] getTexts(String name) {
    return texts;
  }

  @Override
  public void writeTo(OutputStream out) throws java.io.IOException {
    // Each char below 256 becomes one byte, so the test content comes out byte for byte.
    out.write(content.getBytes(StandardCharsets.ISO_8859_1));
  }
}
