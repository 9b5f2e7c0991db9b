// Stand-in for the game's ResourceKey, holding only what this mod calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The key of an entry in a registry: the registry's id and the entry's id. */
public final class ResourceKey<T> {
    /**
     * Holds every key strongly for the life of the process, unlike the game, whose table keeps its
     * keys only weakly.
     */
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    private final Identifier registry;
    private final Identifier location;

    private ResourceKey(Identifier registry, Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, Identifier location) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(registry.location + " / " + location,
                k -> new ResourceKey<>(registry.location, location));
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(Identifier location) {
        return (ResourceKey<net.minecraft.core.Registry<T>>) KEYS.computeIfAbsent("root / " + location,
                k -> new ResourceKey<>(Identifier.withDefaultNamespace("root"), location));
    }

    public Identifier location() {
        return location;
    }

    public Identifier identifier() {
        return location;
    }

    public Identifier registry() {
        return registry;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
