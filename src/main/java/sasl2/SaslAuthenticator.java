package sasl2;

import app.log.LogWrapper;

/** Runs SASL logins and logs through its own LogWrapper. */
public class SaslAuthenticator {
   private final LogWrapper log;

   public SaslAuthenticator(LogWrapper log) {
      this.log = log;
   }

   /**
    * Static and package-private: lets classes in sasl2 reach an authenticator's log.
    */
   static LogWrapper getLogger(SaslAuthenticator authenticator) {
      return authenticator.log;
   }
}
