package app.config;

/** One entry of a TextStore: a key and its text. */
public record ConfigEntry(String key, String text) {

  /**
   * Returns the same value as the text() accessor.
   */
  public String getText() {
    return text;
  }
}
