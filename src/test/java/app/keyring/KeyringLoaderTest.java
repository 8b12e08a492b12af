/*
 * Builds an encryption config whose two inline keys are given as upper-case hex and as Base64,
 * loads the keyring from it, and checks that both decoded keys equal the original 32 bytes.
 */
package app.keyring;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import app.keys.KeyRing;
import crypto.EncryptionConfig;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HexFormat;
import keys.KeySource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyringLoaderTest {

  @Test
  void inlineKeysAreReadAsHexOrBase64(@TempDir Path dir) {
    byte[] master = new byte[32];
    byte[] index = new byte[32];
    // The two keys get different byte patterns, master starting 1, 8, 15 and index 255, 254, 253,
    // so a swapped or misread key fails.
    for (int i = 0; i < 32; i++) {
      master[i] = (byte) (i * 7 + 1);
      index[i] = (byte) (255 - i);
    }
    EncryptionConfig config = new EncryptionConfig(true, KeySource.ENVIRONMENT, dir.resolve("master.key"), "k1", true,
        HexFormat.of().withUpperCase().formatHex(master), Base64.getEncoder().encodeToString(index), "");
    KeyRing ring = new KeyringLoader().loadKeyringFrom(config, dir);
    assertArrayEquals(master, ring.masterKey().getKey());
    assertArrayEquals(index, ring.indexKey().getKey());
  }
}
