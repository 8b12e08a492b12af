// Stand-in for the Velocity API: fired when a plug-in message on a registered channel passes the proxy (only the members the project calls).
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

public final class PluginMessageEvent {
  private final ChannelMessageSource source;
  private final ChannelIdentifier identifier;
  private final byte[] data;
  private ForwardResult result = ForwardResult.forward();

  public PluginMessageEvent(ChannelMessageSource source, ChannelIdentifier identifier, byte[] data) {
    this.source = source;
    this.identifier = identifier;
    this.data = data;
  }

  public ChannelMessageSource getSource() {
    return source;
  }

  public ChannelIdentifier getIdentifier() {
    return identifier;
  }

  /**
   * This returns the stored array itself. Velocity returns a copy, so changes made here reach the
   * event.
   */
  public byte[] getData() {
    return data;
  }

  public ForwardResult getResult() {
    return result;
  }

  public void setResult(ForwardResult result) {
    this.result = result;
  }

  /** Whether the proxy passes the message on to its target. */
  public static final class ForwardResult {
    private static final ForwardResult FORWARD = new ForwardResult(true);
    private static final ForwardResult HANDLED = new ForwardResult(false);
    private final boolean allowed;

    private ForwardResult(boolean allowed) {
      this.allowed = allowed;
    }

    public static ForwardResult forward() {
      return FORWARD;
    }

    public static ForwardResult handled() {
      return HANDLED;
    }

    public boolean isAllowed() {
      return allowed;
    }
  }
}
