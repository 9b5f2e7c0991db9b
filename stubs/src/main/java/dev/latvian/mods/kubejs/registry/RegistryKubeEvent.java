// Stand-in for KubeJS's registry event of startup scripts, holding only what this mod calls.
package dev.latvian.mods.kubejs.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.latvian.mods.kubejs.event.KubeEvent;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Given to {@code StartupEvents.registry} handlers; each {@link #create} makes a builder to be registered. */
public class RegistryKubeEvent<T> implements KubeEvent {
    private final ResourceKey<? extends Registry<T>> registry;
    private final List<BuilderBase<? extends T>> created = new ArrayList<>();

    public RegistryKubeEvent(ResourceKey<? extends Registry<T>> registry) {
        this.registry = registry;
    }

    /** Makes a builder of a builder type (such as {@code alchyx:machine_core}) for the entry {@code id}. */
    @SuppressWarnings("unchecked")
    public <B extends BuilderBase<? extends T>> B create(String id, String type) {
        Map<Identifier, BuilderTypeRegistry.Type<?>> types = BuilderTypeRegistry.INSTANCE.types.getOrDefault(registry.location(), Map.of());
        BuilderTypeRegistry.Type<?> found = types.get(Identifier.parse(type));
        if (found == null) {
            throw new IllegalArgumentException("Unknown " + registry.location() + " builder type '" + type + "', known: " + types.keySet());
        }
        B builder = (B) found.factory().apply(Identifier.parse(id));
        created.add(builder);
        return builder;
    }

    /** The builders made so far, in order. */
    public List<BuilderBase<? extends T>> builders() {
        return created;
    }
}
