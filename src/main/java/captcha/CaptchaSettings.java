package captcha;

/** Captcha settings: code length, attempts, and when a captcha is asked. */
public record CaptchaSettings(boolean enabled,
                              int length,
                              int maximumAttempts,
                              boolean onRegister,
                              int onFailedAttempts) {

    /** Defaults: off; when on, a 5-character code with 3 attempts. */
    public static CaptchaSettings defaults() {
        // By position, true is onRegister and the final 3 is onFailedAttempts.
        return new CaptchaSettings(false, 5, 3, true, 3);
    }
}
