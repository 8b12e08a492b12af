/*
 * Bundles a two-factor secret, its otpauth URI and the recovery codes.
 */
package auth.setup;

import java.util.List;

public record TwoFactorSetup(String secret, String otpauthUri, List<String> recoveryCodes) {}
