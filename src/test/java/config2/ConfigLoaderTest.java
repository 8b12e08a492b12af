package config2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.settings.ServerSettings;
import java.lang.reflect.RecordComponent;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoaderTest {

  @Test
  void emptyDataDirectoryGivesTheDefaults(@TempDir Path dir) throws Exception {
    // ServerSettings.load on the same empty directory is the reference for what ConfigLoader must
    // give.
    ServerSettings defaults = ServerSettings.load(dir);
    ServerSettings loaded = new ConfigLoader(dir).loadSettings();

    // The limbo section's text fields come from the blank keys (see README); its timeout and mode
    // still fall back to the defaults.
    for (RecordComponent component : ServerSettings.class.getRecordComponents()) {
      // Components are compared through reflection, so a new section is checked without editing
      // the test.
      if (!component.getName().equals("limbo")) {
        assertEquals(component.getAccessor().invoke(defaults), component.getAccessor().invoke(loaded),
            component.getName());
      }
    }
    assertEquals(defaults.limbo().timeout(), loaded.limbo().timeout());
    assertEquals(defaults.limbo().mode(), loaded.limbo().mode());
  }
}
