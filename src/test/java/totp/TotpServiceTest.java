/*
 * Checks the order of parts in the buildUri output: the issuer, then the account, then the secret,
 * and the issuer again after them.
 */
package totp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.SecureRandom;
import java.time.Clock;
import org.junit.jupiter.api.Test;

class TotpServiceTest {

  @Test
  void theEnrollmentUriCarriesIssuerAndAccountThenTheSecretThenTheIssuer() {
    // Distinct marker strings let indexOf find each part's position.
    String uri = new TotpService(new SecureRandom(), Clock.systemUTC()).buildUri("acct7", "SECRETQ", "issuerz");
    // indexOf finds the first issuer; lastIndexOf below finds the repeat.
    int issuer = uri.indexOf("issuerz");
    int account = uri.indexOf("acct7");
    int secret = uri.indexOf("SECRETQ");
    // Positions only: the separators between them are hidden strings.
    assertTrue(issuer >= 0 && issuer < account && account < secret && secret < uri.lastIndexOf("issuerz"),
        "issuer, account, secret, issuer out of order");
  }
}
