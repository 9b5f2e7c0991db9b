// Stand-in for the game's DataComponentGetter, holding only what this mod calls.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

/** Reads data components, such as those of an item stack. */
public interface DataComponentGetter {
    <T> @Nullable T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
}
