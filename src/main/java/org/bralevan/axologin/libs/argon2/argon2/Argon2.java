/*
 * Declares Argon2 password hashing and verification with iterations, memory and parallelism,
 * taking String, char[] or byte[] passwords with an optional Charset, plus array wiping and a
 * rehash check.
 */
package org.bralevan.axologin.libs.argon2.argon2;

import java.nio.charset.Charset;

public interface Argon2 {
    @Deprecated
    String hash(int iterations, int memory, int parallelism, String password);

    @Deprecated
    String hash(int iterations, int memory, int parallelism, String password, Charset charset);

    String hash(int iterations, int memory, int parallelism, char[] password);

    String hash(int iterations, int memory, int parallelism, char[] password, Charset charset);

    String hash(int iterations, int memory, int parallelism, byte[] password);

    @Deprecated
    boolean verify(String hash, String password);

    @Deprecated
    boolean verify(String hash, String password, Charset charset);

    boolean verify(String hash, char[] password);

    boolean verify(String hash, char[] password, Charset charset);

    boolean verify(String hash, byte[] password);

    /**
     * Lets callers clear password arrays after use, which the String overloads cannot offer
     * because a String cannot be changed.
     */
    void wipeArray(char[] array);

    void wipeArray(byte[] array);

    boolean needsRehash(String encoded, int iterations, int memory, int parallelism);
}
