// Stand-in for the Velocity API: fired when a player starts to log in to the proxy (only the members the project calls).
package com.velocitypowered.api.event.connection;

import java.util.Optional;

import net.kyori.adventure.text.Component;

public final class PreLoginEvent {
  private final String username;
  private PreLoginComponentResult result = PreLoginComponentResult.allowed();

  public PreLoginEvent(String username) {
    this.username = username;
  }

  public String getUsername() {
    return username;
  }

  public PreLoginComponentResult getResult() {
    return result;
  }

  public void setResult(PreLoginComponentResult result) {
    this.result = result;
  }

  /** Lets the login go on, makes the proxy check the player's account online, or refuses the login. */
  public static final class PreLoginComponentResult {
    private static final PreLoginComponentResult ALLOWED = new PreLoginComponentResult(false, null);
    private static final PreLoginComponentResult FORCE_ONLINE = new PreLoginComponentResult(true, null);
    private final boolean onlineMode;
    private final Component reason;

    private PreLoginComponentResult(boolean onlineMode, Component reason) {
      this.onlineMode = onlineMode;
      this.reason = reason;
    }

    public static PreLoginComponentResult allowed() {
      return ALLOWED;
    }

    public static PreLoginComponentResult forceOnlineMode() {
      return FORCE_ONLINE;
    }

    /**
     * A null reason gives an allowed result in this stub; Velocity rejects a null reason.
     */
    public static PreLoginComponentResult denied(Component reason) {
      return new PreLoginComponentResult(false, reason);
    }

    public boolean isAllowed() {
      return reason == null;
    }

    public Optional<Component> getReasonComponent() {
      return Optional.ofNullable(reason);
    }

    public boolean isOnlineModeAllowed() {
      return onlineMode;
    }
  }
}
