// Stand-in for the game's ValueOutput, holding only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where a block entity or handler writes its saved values. */
public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putIntArray(String key, int[] value);

    <T> void store(String key, Codec<T> codec, T value);

    ValueOutput child(String key);
}
