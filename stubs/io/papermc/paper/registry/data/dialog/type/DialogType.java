// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.type.DialogType): the kind of
// dialog and its buttons.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

public interface DialogType {
  static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) {
    return new ConfirmationType(yesButton, noButton);
  }
}
