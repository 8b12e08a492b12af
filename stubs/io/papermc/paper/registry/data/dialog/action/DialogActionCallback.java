// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.action.DialogActionCallback):
// the code a custom dialog button runs when clicked.
package io.papermc.paper.registry.data.dialog.action;

import io.papermc.paper.dialog.DialogResponseView;
import net.kyori.adventure.audience.Audience;

@FunctionalInterface
public interface DialogActionCallback {
  void accept(DialogResponseView response, Audience audience);
}
