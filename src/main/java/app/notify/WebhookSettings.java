/*
 * Webhook toggles and display fields; defaults() builds an instance with the webhook and every
 * notification flag turned off.
 */
package app.notify;

/** Webhook notification settings. */
public record WebhookSettings(boolean enabled,
                              String webhookUrl,
                              String username,
                              String avatarUrl,
                              boolean notifyLogins,
                              boolean notify2fa,
                              boolean notifyAdmin) {

    /** Defaults: off, with no webhook address. */
    public static WebhookSettings defaults() {
        return new WebhookSettings(false, "", "", "", false, false, false);
    }
}
