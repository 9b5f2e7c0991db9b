// Stand-in for the game: holds only what this mod calls.
package net.minecraft.util;

/** Odd helpers. */
public final class Util {
    private Util() {}

    /** A millisecond clock that never runs backwards; only differences mean anything. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
