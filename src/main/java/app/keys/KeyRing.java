/*
 * Holds the active key id and three secret keys; close closes each of the three secrets in turn.
 */
package app.keys;

import secrets.SecretBytes;

public record KeyRing(String activeKeyId, SecretBytes masterKey, SecretBytes indexKey, SecretBytes syncKey)
        implements AutoCloseable {

    @Override
    public void close() {
        masterKey.close();
        indexKey.close();
        syncKey.close();
    }
}
