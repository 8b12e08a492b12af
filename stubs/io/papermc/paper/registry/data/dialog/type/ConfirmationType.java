// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.type.ConfirmationType): a
// dialog with a yes button and a no button.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

public record ConfirmationType(ActionButton yesButton, ActionButton noButton) implements DialogType {
}
