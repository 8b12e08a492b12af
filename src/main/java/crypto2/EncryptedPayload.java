/*
 * Carries one encrypted value's format version, key id, nonce, ciphertext and tag as raw bytes.
 */
package crypto2;

public record EncryptedPayload(
    int version,
    String keyId,
    byte[] nonce,
    byte[] ciphertext,
    byte[] tag
) {
}
