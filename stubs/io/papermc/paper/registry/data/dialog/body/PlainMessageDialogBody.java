// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody):
// a line of text in a dialog body.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public record PlainMessageDialogBody(Component contents) implements DialogBody {
}
