// Stand-in for the Velocity API: fired when a player starts to log in to the proxy (only the members the project calls).
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.InboundConnection;

public final class PreLoginEvent {
  private final InboundConnection connection;
  private final String username;
  private PreLoginComponentResult result = PreLoginComponentResult.allowed();

  public PreLoginEvent(InboundConnection connection, String username) {
    this.connection = connection;
    this.username = username;
  }

  public InboundConnection getConnection() {
    return connection;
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

  /** Lets the login go on, or makes the proxy check the player's account online. */
  public static final class PreLoginComponentResult {
    private static final PreLoginComponentResult ALLOWED = new PreLoginComponentResult(false);
    private static final PreLoginComponentResult FORCE_ONLINE = new PreLoginComponentResult(true);
    private final boolean onlineMode;

    private PreLoginComponentResult(boolean onlineMode) {
      this.onlineMode = onlineMode;
    }

    public static PreLoginComponentResult allowed() {
      return ALLOWED;
    }

    public static PreLoginComponentResult forceOnlineMode() {
      return FORCE_ONLINE;
    }

    public boolean isAllowed() {
      return true;
    }

    public boolean isOnlineModeAllowed() {
      return onlineMode;
    }
  }
}
