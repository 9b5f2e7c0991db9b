package com.evbenor.alchyx.client.scene;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * A full-screen darkening overlay, advanced on the client tick. Callers request a darkness each tick
 * it should stay; without requests it fades out by itself. A blink darkens and clears on its own.
 */
public final class ScreenFade {
    private ScreenFade() {}

    public static final int LIFT = 10;
    /** Highest opacity of the overlay. */
    private static final float MAX_ALPHA = 0.8156863F;
    /** Colour used when none is given. */
    private static final int DEFAULT_COLOR = 0x0A0612;
    /** Darkness removed per tick once nothing asks for it. */
    private static final float RELEASE = 0.1F;
    /** Below this the overlay is not drawn. */
    private static final float VISIBLE = 0.001F;

    private static float dark;
    private static float darkPrev;
    /**
     * -1 means nothing asked for darkness this tick.
     */
    private static float wanted = -1F;
    private static int color = DEFAULT_COLOR;

    // A blink: the dark rises for blinkHalf ticks, then falls for blinkHalf ticks. -1 means no blink.
    private static int blinkHalf;
    private static int blinkTicks = -1;

    /** Darken the screen this much, in this colour — call every tick it should stay. */
    public static void show(float darkness, int rgb) {
        // The strongest request in a tick wins. The colour is taken from the last call.
        wanted = Math.max(wanted, Mth.clamp(darkness, 0f, 1f));
        // Alpha bits are dropped, since opacity is added when drawing.
        color = rgb & 0xFFFFFF;
    }

    public static void show(float darkness) {
        show(darkness, DEFAULT_COLOR);
    }

    /** Go dark and come back — {@code half} is each way's length, in ticks. */
    public static void blink(int half) {
        // At least 1, so the peak formula never divides by zero.
        blinkHalf = Math.max(1, half);
        blinkTicks = 0;
    }

    /** Whether the running blink is exactly at its darkest tick. */
    public static boolean blinkPeak() {
        return blinkTicks == blinkHalf;
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        darkPrev = dark;
        float target = Math.max(wanted, 0f);
        boolean blinking = blinkTicks >= 0;
        if (blinking) {
            // A triangle from 0 to 1 and back. With half 8: tick 0 gives 0, tick 4 gives 0.5, tick
            // 8 gives 1 and tick 16 gives 0. The blink then ends.
            target = Math.max(target, 1f - Math.abs(blinkTicks - blinkHalf) / (float) blinkHalf);
            if (++blinkTicks > blinkHalf * 2) blinkTicks = -1;
        }
        // Jump to a requested darkness or the blink's, its last tick included; otherwise fade out
        // by RELEASE per tick.
        dark = wanted >= 0 || blinking ? target : Math.max(0f, dark - RELEASE);
        // Requests last one tick, so show must be called again every tick.
        wanted = -1F;
    }

    public static void onRegisterLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(Identifier.fromNamespaceAndPath("alchyx", "scene_fade"), ScreenFade::draw);
    }

    private static void draw(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        // Interpolate between the last two ticks.
        float now = Mth.lerp(delta.getGameTimeDeltaPartialTick(false), darkPrev, dark);
        if (now <= VISIBLE) return;
        // Full darkness gives alpha round(0.8156863 * 255) = 208.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(),
            (Math.round(now * MAX_ALPHA * 255) << 24) | color);
    }
}
