// Stand-in for the Paper API (io.papermc.paper.registry.RegistryBuilderFactory): hands out the
// builder of a registry value.
package io.papermc.paper.registry;

public interface RegistryBuilderFactory<T, B> {
  B empty();
}
