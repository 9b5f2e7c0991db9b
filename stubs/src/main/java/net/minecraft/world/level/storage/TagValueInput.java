// Stand-in for the game's TagValueInput, holding only what this mod calls.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Reads values from a compound tag. */
public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, CompoundTag tag) {
        this.reporter = reporter;
        this.tag = tag;
    }

    /**
     * The registries argument is ignored in this stub, so read() parses plain JSON with no
     * registry lookups, unlike Minecraft, which reads through registry-aware ops.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(reporter, tag);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        JsonElement value = tag.json().get(key);
        if (value == null || !value.isJsonArray()) return Optional.empty();
        int[] out = new int[value.getAsJsonArray().size()];
        for (int i = 0; i < out.length; i++) out[i] = value.getAsJsonArray().get(i).getAsInt();
        return Optional.of(out);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement value = tag.json().get(key);
        if (value == null) return Optional.empty();
        var result = codec.parse(value);
        result.ifError(error -> reporter.report("Failed to read " + key + ": " + error.message()));
        return result.result();
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(reporter, tag.getCompoundOrEmpty(key));
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.contains(key) ? Optional.of(childOrEmpty(key)) : Optional.empty();
    }
}
