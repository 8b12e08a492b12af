package app.tokens;

import auth4.HmacSigner;

import java.security.SecureRandom;
import java.util.HexFormat;

public final class TokenGenerator {
    /**
     * Five bytes format as ten hex digits, 40 random bits.
     */
    private static final int CODE_BYTES = 5;

    private final SecureRandom random;
    private final HmacSigner signer;

    public TokenGenerator(SecureRandom random, HmacSigner signer) {
        this.random = random;
        this.signer = signer;
    }

    /** A fresh random code, ten lower-case hex digits. */
    public String newSalt() {
        byte[] bytes = new byte[CODE_BYTES];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /** The stored form of a code: its HMAC, the same for the same code every time. */
    public byte[] toBytes(String code) {
        // Being repeatable, a stored code can be checked by computing this again.
        return signer.hmacBytes(code);
    }
}
