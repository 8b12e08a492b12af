package config;

import app.auth2.TokenSigner;

import java.time.Duration;

/** Proxy-backend sync settings: the plug-in message channel, the backend name, the message age. */
public record ChannelSettings(String channel, String backendName, Duration maximumAge) {

    /** Defaults: signed sync messages older than 30 seconds are refused. */
    public static ChannelSettings defaults() {
        // The channel is TokenSigner's constant, and "lobby" is the backend name.
        return new ChannelSettings(TokenSigner.SYNC_CHANNEL, "lobby", Duration.ofSeconds(30));
    }
}
