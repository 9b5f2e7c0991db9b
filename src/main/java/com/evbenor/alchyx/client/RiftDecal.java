package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyX;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Draws a rift as a camera-facing decal in three layers:<br>
 * - the rim: a tile from the rim sheet, picked by variant and opening stage;<br>
 * - the void: the end-portal effect, clipped to the tile's opaque runs of the void mask;<br>
 * - the glow: an emissive layer tinted with the given colour.<br>
 * Between two stages the rim and glow tiles are blended by alpha.
 */
public final class RiftDecal {
    private RiftDecal() {
    }

    private static final Identifier RIM =
            AlchyX.id("textures/misc/corruption_rift_rim.png");
    private static final Identifier GLOW =
            AlchyX.id("textures/misc/corruption_rift_glow.png");

    /**
     * Alpha mask of the void, read into horizontal runs per variant and stage.
     */
    private static final Identifier VOID =
            AlchyX.id("textures/misc/corruption_rift_void.png");

    public static final int VARIANTS = 4;
    public static final int STAGES = 8;

    private static int[][] voidRuns;

    /**
     * @param size  scale of the decal quad.
     */
    public static void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState camera,
            float size,
            int variant,
            float open,
            int color
    ) {
        // A closed rift draws nothing, not even its rim.
        if (open <= 0.0f) return;
        // Open maps onto stages 0 to 7, with the fraction used as the blend. For example, open 0.5
        // gives t 3.5, so stage 3 with blend 0.5.
        var t = Mth.clamp(open, 0.0f, 1.0f) * 7.0f;
        int stage = Math.min((int) t, 7);
        // The last stage has no next tile, so blend stays 0 there. This keeps stage + 1 from ever
        // reaching 8, which is past the last row of the sheets and of the void tiles.
        float blend = stage < 7 ? t - stage : 0.0f;
        // Wraps any variant, negatives included, into 0 to 3, so -1 becomes 3.
        int v = Math.floorMod(variant, VARIANTS);

        // Fades in over the first quarter of the opening; the void shows only once fully faded in.
        var fade = Mth.clamp(open * 4.0f, 0.0f, 1.0f);

        poseStack.pushPose();
        // Face the camera.
        poseStack.mulPose(camera.orientation);
        poseStack.scale(size, size, size);

        // Only alpha carries the fade, and white RGB leaves the rim texture untinted. The glow
        // keeps the caller's RGB but drops its alpha.
        int rim = (int) (255.0f * fade) << 24 | 0x00FF_FFFF;
        int glow = (int) (255.0f * fade) << 24 | (color & 0x00FF_FFFF);

        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(RIM),
                (pose, buffer) -> {
                    // The two stage tiles split the alpha: blend 0.3 draws this stage at 70% and
                    // the next at 30%. The second tile is skipped when it would be near invisible.
                    tile(pose, buffer, v, stage, alpha(rim, 1.0f - blend));
                    if (blend > 0.01f) tile(pose, buffer, v, stage + 1, alpha(rim, blend));
                });
        // Fade reaches 1 at open 0.25, so the void appears only from a quarter open onward.
        if (fade >= 1.0f) {
            // Snap to the nearer stage rather than chase the rim's blend.
            int[] runs = voidRuns()[v * STAGES + (blend >= 0.5f ? stage + 1 : stage)];
            collector.submitCustomGeometry(poseStack, RenderTypes.endPortal(),
                    (pose, buffer) -> {
                        // Runs come in triples of row, start and end. Mask row 0 is the top, so it
                        // maps to y 15/16 to 1 before centring.
                        for (int i = 0; i < runs.length; i += 3) {
                            var x0 = runs[i + 1] / 16.0f;
                            var x1 = runs[i + 2] / 16.0f;
                            var y0 = 1.0f - (runs[i] + 1) / 16.0f;
                            var y1 = 1.0f - runs[i] / 16.0f;
                            // Both windings, so the quad shows from either side.
                            float[][] q = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
                            for (int pass = 0; pass < 2; pass++) {
                                for (int k = 0; k < 4; k++) {
                                    var c = q[pass == 0 ? k : 3 - k];
                                    // Subtracting 0.5 centres the decal on the pose. Using z 0.001
                                    // keeps the void just off the z 0 plane of the rim and glow
                                    // tiles.
                                    buffer.addVertex(pose, c[0] - 0.5f, c[1] - 0.5f,
                                            0.001f);
                                }
                            }
                        }
                    });
        }
        collector.submitCustomGeometry(poseStack,
                RenderTypes.entityTranslucentEmissive(GLOW), (pose, buffer) -> {
                    tile(pose, buffer, v, stage, alpha(glow, 1.0f - blend));
                    if (blend > 0.01f) tile(pose, buffer, v, stage + 1, alpha(glow, blend));
                });
        // Balances the pushPose above, so the caller's stack is left as it was.
        poseStack.popPose();
    }

    /**
     * Scales only the alpha byte and keeps RGB. Alpha 255 with share 0.25 gives 64.
     */
    private static int alpha(int color, float share) {
        return Math.round((color >>> 24) * share) << 24 | (color & 0x00FF_FFFF);
    }

    private static void tile(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            int variant,
            int stage,
            int color
    ) {
        // The sheets hold variants as columns and stages as rows, so variant 2, stage 3 spans u
        // 0.5 to 0.75 and v 0.375 to 0.5. The bottom corners take v1, so the tile's top row sits
        // at the top of the quad.
        var u0 = variant / (float) VARIANTS;
        var u1 = (variant + 1) / (float) VARIANTS;
        var v0 = stage / (float) STAGES;
        var v1 = (stage + 1) / (float) STAGES;
        // Both windings, so the quad shows from either side.
        float[][] q = {{-0.5f, -0.5f, u0, v1}, {0.5f, -0.5f, u1, v1},
                {0.5f, 0.5f, u1, v0}, {-0.5f, 0.5f, u0, v0}};
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < 4; k++) {
                var c = q[pass == 0 ? k : 3 - k];
                buffer.addVertex(pose, c[0], c[1], 0.0f)
                        .setColor(color)
                        .setUv(c[2], c[3])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(15728880)
                        .setNormal(pose, 0.0f, 0.0f, 1.0f);
            }
        }
    }

    /**
     * The void mask baked into runs on first use.
     */
    private static int[][] voidRuns() {
        // The mask is baked once. A failed read is stored as well, so it is never retried.
        if (voidRuns != null) return voidRuns;
        // Every tile starts with no runs, so a failed or partial read leaves those tiles without a
        // void.
        int[][] runs = new int[VARIANTS * STAGES][0];
        try (InputStream in =
                     Minecraft.getInstance().getResourceManager().open(VOID);
             NativeImage image = NativeImage.read(in)) {
            for (int tile = 0; tile < runs.length; tile++) {
                // Uses the same index as the lookup in submit, variant * STAGES + stage, with each
                // tile a 16x16 block of the mask.
                int v = tile / STAGES;
                int st = tile % STAGES;
                List<Integer> out = new ArrayList<>();
                for (int y = 0; y < 16; y++) {
                    int start = -1;
                    // One lane past the edge: a run open at x=16 still closes.
                    for (int x = 0; x <= 16; x++) {
                        boolean open = x < 16
                                && (image.getPixel(v * 16 + x, st * 16 + y) >>> 24) > 127;
                        if (open && start < 0) start = x;
                        if (!open && start >= 0) {
                            // Each run: row, first column, end column (exclusive).
                            out.add(y);
                            out.add(start);
                            out.add(x);
                            start = -1;
                        }
                    }
                }
                runs[tile] = out.stream().mapToInt(Integer::intValue).toArray();
            }
        } catch (Exception e) {
            // The decal just renders without its void.
            AlchyX.LOGGER.warn("Couldn't read {}: rifts drawn without their void", VOID, e);
        }
        voidRuns = runs;
        return runs;
    }
}
