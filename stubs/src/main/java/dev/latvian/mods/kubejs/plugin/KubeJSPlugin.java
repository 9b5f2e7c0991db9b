// Stand-in for KubeJS's plugin interface, holding only what this mod calls.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.registry.BuilderTypeRegistry;

/** A mod's hook into KubeJS, listed in a {@code kubejs.plugins.txt}; every step is optional. */
public interface KubeJSPlugin {
    default void init() {
    }

    default void registerBuilderTypes(BuilderTypeRegistry registry) {
    }

    default void registerEvents(EventGroupRegistry registry) {
    }
}
