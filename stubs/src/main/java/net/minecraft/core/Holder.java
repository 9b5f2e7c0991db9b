// Stand-in for the game's Holder, holding only what this mod calls.
package net.minecraft.core;

/** A reference to a registry entry. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
