// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.action.DialogAction): what a
// dialog button does; here only a custom click that runs a callback (with its use count and
// lifetime in the options).
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

public interface DialogAction {
  static CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
    return new CustomClickAction(callback, options);
  }

  record CustomClickAction(DialogActionCallback callback, ClickCallback.Options options) implements DialogAction {
  }
}
