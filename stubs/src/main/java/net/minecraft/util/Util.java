// Stand-in for the game: holds only what this mod calls.
package net.minecraft.util;

/** Odd helpers. */
public final class Util {
    private Util() {}

    /** The game's nanosecond clock; the client host swaps in its own, which runs 50 ms per tick. */
    public static java.util.function.LongSupplier timeSource = System::nanoTime;

    /** A millisecond clock that never runs backwards; only differences mean anything. */
    public static long getMillis() { return timeSource.getAsLong() / 1_000_000L; }
}
