// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.input.DialogInput): an input
// field of a dialog, known by its key.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface DialogInput {
  String key();

  static TextDialogInput.Builder text(String key, Component label) {
    return new TextDialogInput.Builder(key, label);
  }
}
