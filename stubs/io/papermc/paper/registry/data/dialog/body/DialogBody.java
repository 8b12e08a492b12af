// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.body.DialogBody): a body
// element of a dialog.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public interface DialogBody {
  static PlainMessageDialogBody plainMessage(Component contents) {
    return new PlainMessageDialogBody(contents);
  }
}
