package com.evbenor.alchyx.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * A vortex: turning texture layers stacked in depth and drawn on both faces of a quad.
 */
public final class Vortex {

    private Vortex() {
    }

    /**
     * One layer: its texture, how fast it turns (degrees per second) and how oversized it sits,
     * relative to the radius. {@code turn} sign sets the direction.
     */
    public record Layer(Identifier texture, float turn, float size) {
    }

    /**
     * Where {@code layer}'s map should be read for a point {@code (a, b)} of the quad's own
     * coordinates: the point spun by the layer's turn at {@code time}, scaled by
     * {@code 2 * radius * size}, returned as 0..1 around the centre.
     */
    public static float[] uv(Layer layer, float time, float radius, float a, float b) {
        // Wrapping at one turn keeps the angle small however long time runs. A negative turn gives
        // a negative remainder, which is the same angle.
        double angle = Math.toRadians(time * layer.turn() % 360.0);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // span is the map's full width in quad units. Radius 1 and size 1.5 give 3, so a point 1.5
        // from the centre reads the map's edge.
        float span = 2.0F * radius * layer.size();
        // v is negated because map rows grow downward while b grows upward.
        return new float[]{
                0.5F + (a * cos - b * sin) / span,
                0.5F - (a * sin + b * cos) / span
        };
    }

    /**
     * One layer's instability at a moment: the time it is drawn at, a scale for its radius, and a
     * slip {@code (a, b)} in units of the radius.
     */
    public record Shake(float time, float scale, float a, float b) {
    }

    /** Cheap deterministic noise in 0..1. */
    private static float hash(int x, int y) {
        // The int products overflow and wrap as part of the mixing. The result depends only on x
        // and y.
        int n = x * 374761393 + y * 668265263;
        n = (n ^ (n >>> 13)) * 1274126177;
        // Keeping 16 bits and dividing by 65535 gives 0 to 1, both ends included.
        return ((n ^ (n >>> 16)) & 0xffff) / 65535.0F;
    }

    /**
     * The shake of {@code layer} at {@code time} - a pure function of time: each 5-second window a
     * hash decides whether the layer jumps; if it does, each 2-second step gets its own time offset,
     * scale and slip.
     */
    public static Shake shake(float time, int layer) {
        // Time 11 falls in window 2 and step 5. Windows and steps are not aligned, so each
        // 5-second window touches parts of three 2-second steps.
        int window = (int) (time / 5.0F);
        // Outside a jump the scale only wavers by 2%.
        float quiver = 1.0F + 0.02F * (float) Math.sin(time * 0.9F + layer * 2.1F);
        // Only a hash of 0.13 or less makes a jump. Each layer hashes its own seed, so layers jump
        // independently.
        if (hash(window, layer * 31 + 7) > 0.13F) {
            return new Shake(time, quiver, 0.0F, 0.0F);
        }
        // Each component reads a different seed, so time, scale and slip vary independently within
        // a step.
        int step = (int) (time / 2.0F);
        // A jump: time offset up to ±45 seconds, scale 0.8..1.25, slip up to ±0.13 of the radius.
        return new Shake(
                time + (hash(step, layer + 11) - 0.5F) * 90.0F,
                0.8F + 0.45F * hash(step, layer + 23),
                (hash(step, layer + 37) - 0.5F) * 0.26F,
                (hash(step, layer + 41) - 0.5F) * 0.26F);
    }

    /**
     * Paint the vortex: each layer's quad on both faces, every texel tinted with {@code argb} and
     * fully lit, at the default gap and stable.
     */
    public static void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            List<Layer> layers,
            float time,
            float radius,
            float halfA,
            float halfB,
            int argb) {
        submit(poseStack, collector, layers, time, radius, halfA, halfB, argb, 0.02F, false);
    }

    /**
     * As above, with the layers {@code gap} in front of and behind the plane, each further layer a
     * little further out; when {@code unstable}, each layer shakes independently.
     */
    public static void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            List<Layer> layers,
            float time,
            float radius,
            float halfA,
            float halfB,
            int argb,
            float gap,
            boolean unstable) {
        // The corners are centred on the origin, counter-clockwise from (-halfA, -halfB).
        float[][] corners = {{-halfA, -halfB}, {halfA, -halfB}, {halfA, halfB}, {-halfA, halfB}};
        for (int face = 0; face < 2; face++) {
            // Front face toward +Z, back face toward -Z with its texture mirrored; each quad is
            // emitted in both windings.
            float out = face == 0 ? 1.0F : -1.0F;
            for (int index = 0; index < layers.size(); index++) {
                Layer layer = layers.get(index);
                Shake shake = unstable ? shake(time, index) : new Shake(time, 1.0F, 0.0F, 0.0F);
                // With gap 0.02, index 2 sits at z 0.024 in front and -0.024 behind, so no two
                // layers share a depth.
                float z = out * (gap + 0.002F * index);
                collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(layer.texture()),
                        (pose, buffer) -> {
                    for (int pass = 0; pass < 2; pass++) {
                        for (int k = 0; k < 4; k++) {
                            float[] c = corners[pass == 0 ? k : 3 - k];
                            // The slip is applied after mirroring, so on the back face it moves
                            // the centre the opposite way along a. The shaken radius widens or
                            // narrows the span.
                            float[] uv = uv(layer, shake.time(),
                                    radius * shake.scale(),
                                    c[0] * out - shake.a() * radius, c[1] - shake.b() * radius);
                            // 15728880 is full light, so argb alone sets the brightness.
                            buffer.addVertex(pose, c[0], c[1], z).setColor(argb).setUv(uv[0], uv[1])
                                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                                    .setNormal(pose, 0.0F, 0.0F, out);
                        }
                    }
                });
            }
        }
    }
}
