// Stand-in for KubeJS's builder type registry, holding only what this mod calls.
package dev.latvian.mods.kubejs.registry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The builder types plugins add, per registry; {@code create(id, type)} in a script picks one. */
public final class BuilderTypeRegistry {
    /** The one registry that KubeJS hands to every plugin. */
    public static final BuilderTypeRegistry INSTANCE = new BuilderTypeRegistry();
    final Map<Identifier, Map<Identifier, Type<?>>> types = new HashMap<>();

    private BuilderTypeRegistry() {
    }

    public <T> void of(ResourceKey<Registry<T>> registry, Consumer<Callback<T>> callback) {
        Map<Identifier, Type<?>> byType = types.computeIfAbsent(registry.location(), k -> new LinkedHashMap<>());
        callback.accept(new Callback<>() {
            @Override
            public <B extends BuilderBase<? extends T>> void add(Identifier type, Class<B> builderClass, Function<Identifier, B> factory) {
                if (byType.putIfAbsent(type, new Type<>(builderClass, factory)) != null) {
                    throw new IllegalStateException("Builder type " + type + " added twice to " + registry.location());
                }
            }
        });
    }

    /** Adds the builder types of one registry. */
    public interface Callback<T> {
        <B extends BuilderBase<? extends T>> void add(Identifier type, Class<B> builderClass, Function<Identifier, B> factory);
    }

    /** A builder type: its class and how a builder is made from an id. */
    record Type<T>(Class<?> builderClass, Function<Identifier, ? extends BuilderBase<? extends T>> factory) {
    }
}
