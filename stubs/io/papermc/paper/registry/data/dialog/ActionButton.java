// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.ActionButton): a dialog button.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;

public record ActionButton(Component label, int width, DialogAction action) {
  public static Builder builder(Component label) {
    return new Builder(label);
  }

  public static final class Builder {
    private final Component label;
    private int width = 150;
    private DialogAction action;

    private Builder(Component label) {
      this.label = label;
    }

    /**
     * This stub takes any width, while Paper's builder rejects a width outside 1 to 1024.
     */
    public Builder width(int width) {
      this.width = width;
      return this;
    }

    public Builder action(DialogAction action) {
      this.action = action;
      return this;
    }

    public ActionButton build() {
      return new ActionButton(label, width, action);
    }
  }
}
