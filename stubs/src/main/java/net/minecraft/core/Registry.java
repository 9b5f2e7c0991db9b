// Stand-in for the game's registries, holding only what this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/** Entries by id, in registration order, with their tags. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();
    private final Map<Identifier, List<Holder<T>>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry; the stand-in's registry events and vanilla content call this. */
    public <V extends T> V register(Identifier id, V value) {
        // Entries can be added at any time here, while the game's registries are frozen after
        // loading and refuse later additions.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public @Nullable Identifier getKey(T value) {
        return byValue.get(value);
    }

    public @Nullable T getValue(Identifier id) {
        // An unknown id gives null for every registry here, while the game's defaulted registries,
        // such as the block registry, give their default entry (air for blocks).
        return byId.get(id);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Stream<T> stream() {
        return new ArrayList<>(byId.values()).stream();
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return stream().iterator();
    }

    public Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> {
            T value = byId.get(id);
            return value != null ? DataResult.success(value)
                    : DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id);
        }, value -> {
            Identifier id = byValue.get(value);
            if (id == null) throw new IllegalStateException("Unregistered entry in " + key.location() + ": " + value);
            return id;
        });
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag.location(), List.of());
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        for (Holder<T> holder : getTagOrEmpty(tag)) if (holder.value() == value) return true;
        return false;
    }

    /** Replaces the tags with those loaded from data. */
    public void bindTags(Map<Identifier, List<T>> loaded) {
        tags.clear();
        loaded.forEach((id, values) -> tags.put(id, values.stream().map(Holder::direct).toList()));
    }
}
