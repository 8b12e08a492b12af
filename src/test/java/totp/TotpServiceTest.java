package totp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.SecureRandom;
import java.time.Clock;
import org.junit.jupiter.api.Test;

class TotpServiceTest {

  @Test
  void theEnrollmentUriCarriesTheAccountThenTheSecretThenTheIssuer() {
    String uri = new TotpService(new SecureRandom(), Clock.systemUTC()).buildUri("acct7", "SECRETQ", "issuerz");
    int account = uri.indexOf("acct7");
    int secret = uri.indexOf("SECRETQ");
    int issuer = uri.indexOf("issuerz");
    // Positions only: the separators between them are hidden strings.
    assertTrue(account >= 0 && account < secret && secret < issuer, "account, secret, issuer out of order");
    assertTrue(uri.lastIndexOf("acct7") == account, "the account stands where the issuer belongs");
  }
}
