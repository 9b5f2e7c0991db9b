// Stand-in for the game: holds only what this mod calls.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180F;

    private Mth() {}

    /**
     * This stub computes sine and cosine exactly with Math.sin and Math.cos, while the game's Mth
     * reads them from a precomputed lookup table, so results can differ slightly.
     */
    public static float sin(double radians) { return (float) Math.sin(radians); }
    public static float cos(double radians) { return (float) Math.cos(radians); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    public static int floor(double value) { return (int) Math.floor(value); }
    public static int ceil(double value) { return (int) Math.ceil(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float t, float from, float to) { return from + t * (to - from); }
    public static double lerp(double t, double from, double to) { return from + t * (to - from); }

    /** The angle brought into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360F;
        if (wrapped >= 180F) wrapped -= 360F;
        if (wrapped < -180F) wrapped += 360F;
        return wrapped;
    }

    public static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) wrapped -= 360.0;
        if (wrapped < -180.0) wrapped += 360.0;
        return wrapped;
    }

    /** Lerp between two angles the short way round. */
    public static float rotLerp(float t, float from, float to) { return from + t * wrapDegrees(to - from); }
}
