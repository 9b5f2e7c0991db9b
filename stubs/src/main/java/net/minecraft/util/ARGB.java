// Stand-in for the game: holds only what this mod calls.
package net.minecraft.util;

/** Colours packed as 0xAARRGGBB ints. */
public final class ARGB {
    private ARGB() {}

    public static int alpha(int color) { return color >>> 24; }
    public static int red(int color) { return color >> 16 & 0xFF; }
    public static int green(int color) { return color >> 8 & 0xFF; }
    public static int blue(int color) { return color & 0xFF; }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** The colour with full alpha. */
    public static int opaque(int color) { return color | 0xFF000000; }

    /** Channel by channel product, as a tint applies to a colour. */
    public static int multiply(int a, int b) {
        return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
    }

    /** Channel by channel blend from {@code a} (t = 0) to {@code b} (t = 1) on the stored sRGB values. */
    public static int srgbLerp(float t, int a, int b) {
        return color(lerp(t, alpha(a), alpha(b)), lerp(t, red(a), red(b)), lerp(t, green(a), green(b)), lerp(t, blue(a), blue(b)));
    }

    private static int lerp(float t, int from, int to) { return Math.round(from + t * (to - from)); }
}
