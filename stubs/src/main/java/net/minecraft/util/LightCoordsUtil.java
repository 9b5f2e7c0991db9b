// Stand-in for the game: holds only what this mod calls.
package net.minecraft.util;

/** Packed light: block light in bits 4-7, sky light in bits 20-23. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {}

    /** The packed light with its block light raised to at least {@code emission}. */
    public static int lightCoordsWithEmission(int packed, int emission) {
        int block = Math.max(packed >> 4 & 0xF, Math.min(emission, 15));
        return (packed & ~0xF0) | block << 4;
    }
}
