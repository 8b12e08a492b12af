/*
 * Key-based access to configuration entries, with eviction of a key.
 */
package app.text4;

import app.config.ConfigEntry;

public interface TextStore {

  public ConfigEntry findEntry(String key);

  /**
   * Returns the entry's text, or null when no entry exists for the key.
   */
  public default String findText(String key) {
    String answer = null;
    ConfigEntry en = findEntry(key);
    if (en != null) {
      answer = en.getText();
    }
    return answer;
  }

  public void evict(String key);
}
