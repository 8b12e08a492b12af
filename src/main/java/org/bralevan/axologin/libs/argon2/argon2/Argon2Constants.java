package org.bralevan.axologin.libs.argon2.argon2;

public final class Argon2Constants {

    /**
     * Default salt length
     */
    public static final int DEFAULT_SALT_LENGTH = 16;

    /**
     * Default hash length
     */
    public static final int DEFAULT_HASH_LENGTH = 32;

    /**
     * The constructor is private because this class only holds constants.
     */
    private Argon2Constants() {}
}
