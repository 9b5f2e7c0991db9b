// Stand-in for NeoForge's DeferredHolder, holding only what this mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry entry that exists once its registry event has run. */
public class DeferredHolder<R, T extends R> implements Supplier<T>, Holder<R> {
    private final ResourceKey<? extends Registry<R>> registry;
    private final Identifier id;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registry, Identifier id) {
        this.registry = registry;
        this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        R value = BuiltInRegistries.byKey(registry).getValue(id);
        if (value == null) throw new NullPointerException("Registry entry not present: " + id);
        return (T) value;
    }

    @Override
    public R value() {
        return get();
    }

    public Identifier getId() {
        return id;
    }
}
