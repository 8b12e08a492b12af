/*
 * Contract for hashing a password and for checking one against a stored hash, its algorithm and
 * its parameters.
 */
package app.api;

import app.model.HashResult;
import app.outcome.VerifyResult;
import hash.HashAlgorithm;

public interface PasswordVerifier {
    HashResult hash(char[] password);

    VerifyResult verify(char[] password, String encodedHash, HashAlgorithm algorithm, String parameters);
}
