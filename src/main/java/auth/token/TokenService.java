/*
 * Keeps the session settings, token generator, HMAC signer and clock given to its constructor in
 * final fields, for use by the service's operations.
 */
package auth.token;

import app.tokens.TokenGenerator;
import auth4.HmacSigner;
import session.SessionSettings;

import java.time.Clock;

public final class TokenService {
    private final SessionSettings settings;
    private final TokenGenerator generator;
    private final HmacSigner signer;
    private final Clock clock;

    public TokenService(SessionSettings settings, TokenGenerator generator, HmacSigner signer, Clock clock) {
        this.settings = settings;
        this.generator = generator;
        this.signer = signer;
        this.clock = clock;
    }
}
