// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.DialogRegistryEntry): the
// builder a dialog is made with.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {
  interface Builder {
    Builder base(DialogBase base);

    Builder type(DialogType type);
  }
}
