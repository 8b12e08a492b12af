// Stand-in for the Paper API (io.papermc.paper.dialog.Dialog): a dialog screen built from a base
// and a type; base() and type() let the stand-in server show and click it.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import java.util.function.Consumer;
import net.kyori.adventure.dialog.DialogLike;

public record Dialog(DialogBase base, DialogType type) implements DialogLike {
  public static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
    final class Entry implements DialogRegistryEntry.Builder {
      private DialogBase base;
      private DialogType type;

      @Override
      public Entry base(DialogBase base) {
        this.base = base;
        return this;
      }

      @Override
      public Entry type(DialogType type) {
        this.type = type;
        return this;
      }
    }
    Entry entry = new Entry();
    value.accept(() -> entry);
    return new Dialog(entry.base, entry.type);
  }
}
