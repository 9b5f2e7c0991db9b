// Stand-in for the game's ValueInput, holding only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

/** Where a block entity or handler reads its saved values; missing keys give the fallback. */
public interface ValueInput {
    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    boolean getBooleanOr(String key, boolean fallback);

    String getStringOr(String key, String fallback);

    Optional<int[]> getIntArray(String key);

    <T> Optional<T> read(String key, Codec<T> codec);

    ValueInput childOrEmpty(String key);

    Optional<ValueInput> child(String key);
}
