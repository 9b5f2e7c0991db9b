package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyX;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Staged rift tears. A rift opens as a <i>series</i> of images, from a sliver to its widest mouth.
 *
 * <p>Each stage is two maps:
 * <ul>
 *   <li><b>{@code picture}</b> - the artwork in full RGBA. It paints the nucleus;</li>
 *   <li><b>{@code hole}</b> - optional; where set, this texture's <i>own silhouette</i> is the aperture.
 *       It is what cuts the void.</li>
 * </ul>
 * The aperture is drawn with <b>endPortal</b>, clipped to the hole's silhouette read out per pixel.
 */
public final class Tear {

    private Tear() {
    }

    /**
     * One stage of the opening: {@code picture} paints the artwork; {@code hole}, where non-null, is
     * the mask whose silhouette <i>is</i> the aperture.
     */
    public record Stage(Identifier picture, @Nullable Identifier hole) {
    }

    /**
     * Which image is current, and how far it has yielded to the next - {@code (stage, toNext)}, with
     * {@code toNext} in 0..1 (0 at the last stage). Pure function of {@code open}.
     */
    public static float[] stage(int count, float open) {
        // Callers pass a count of at least 1, and submit returns early on an empty list. With 4
        // stages and open 0.5, at is 1.5: stage 1, halfway to stage 2.
        float at = Mth.clamp(open, 0.0F, 1.0F) * (count - 1);
        // At open 1, at equals count - 1 exactly, so the last stage is reached but never passed.
        int stage = Math.min((int) at, count - 1);
        // The last stage has nothing to yield to, so its toNext is 0.
        return new float[]{stage, stage < count - 1 ? at - stage : 0.0F};
    }

    // ---------- unstable tears ----------
    // An unstable tear is one growing out of control: the aperture shivers and at times jumps. The
    // jumps are fully determined by time (quantised, hashed).

    /**
     * The void's openness this instant - the nominal opening scaled by {@link Vortex#shake} and given
     * a slight wobble, clamped to 0..1. Pure function of time.
     */
    public static float unstable(float open, float time) {
        // Seed 3 gives the opening its own jumps, separate from the slip that submit takes from
        // seed 0.
        Vortex.Shake shake = Vortex.shake(time, 3);
        // A jump's scale reaches 1.25 and the wobble adds up to 0.03 either way, so the clamp
        // keeps the result a valid openness.
        return Mth.clamp(open * shake.scale() + 0.03F * Mth.sin(time * 1.3F), 0.0F, 1.0F);
    }

    /** The "no aperture at all" mask, shared so {@link #hole} returns the same holeless instance. */
    private static final float[] NO_HOLE = new float[0];

    /** Derived aperture masks per hole texture, read once. */
    private static final Map<Identifier, float[]> HOLES = new ConcurrentHashMap<>();

    /**
     * The aperture {@code stage} cuts, as horizontal runs of the hole map's pixels with alpha above
     * 127: quads {@code [x0,x1,t0,t1]} as fractions of the map's width and height, t measured from
     * the top. Empty when the stage has no hole map or it can't be read.
     */
    public static float[] hole(Stage stage) {
        // With no hole map nothing is cut, and no resource is read.
        if (stage.hole() == null) {
            return NO_HOLE;
        }
        // A failed read is cached as NO_HOLE too, so each id is read, and warned about, at most
        // once.
        return HOLES.computeIfAbsent(stage.hole(), id -> {
            try (InputStream in = Minecraft.getInstance().getResourceManager().open(id);
                 NativeImage image = NativeImage.read(in)) {
                int width = image.getWidth();
                int height = image.getHeight();
                List<Float> strips = new ArrayList<>();
                // Runs come out row by row from the top, and left to right within a row. The
                // backing in submit relies on this order.
                for (int y = 0; y < height; y++) {
                    int start = -1;
                    // The extra step at x == width counts as closed, which ends a run that reaches
                    // the right edge.
                    for (int x = 0; x <= width; x++) {
                        // Alpha is the top byte. The unsigned shift keeps 255 from going negative,
                        // so alpha 128..255 counts as open.
                        boolean open = x < width && (image.getPixel(x, y) >>> 24) > 127;
                        if (open && start < 0) {
                            start = x;
                        }
                        if (!open && start >= 0) {
                            // With a 64 by 64 map, a run over x 16..31 on row 10 yields 0.25, 0.5,
                            // 0.15625, 0.171875.
                            strips.add((float) start / width);
                            strips.add((float) x / width);
                            strips.add((float) y / height);
                            strips.add((float) (y + 1) / height);
                            start = -1;
                        }
                    }
                }
                float[] out = new float[strips.size()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = strips.get(i);
                }
                return out;
            } catch (Exception e) {
                AlchyX.LOGGER.warn("Couldn't read {}: that tear is drawn without its void", id, e);
                return NO_HOLE;
            }
        });
    }

    /** The stage whose hole is currently cutting: the upper image past its halfway mark. */
    public static Stage holeStage(List<Stage> stages, float open) {
        // Three stages at open 0.3 give stage 0 with toNext 0.6, so stage 1's hole is the one that
        // cuts.
        float[] at = stage(stages.size(), open);
        // The min keeps the step up from going past the last stage.
        return stages.get(Math.min(stages.size() - 1, (int) at[0] + (at[1] >= 0.5F ? 1 : 0)));
    }

    /**
     * The bounds the tear is clipped to, and the texture, tile size and tint of the backing drawn
     * around the holes within them.
     */
    public record Veil(Identifier texture, float left, float right, float bottom, float top, float tile,
                        int argb) {
    }

    /**
     * Draw the tear into {@code poseStack}: the current stage's holes with the end portal effect,
     * the veil's backing around them (if any), and the stage's {@code picture}.
     *
     * @param time     seconds, for the unstable tear's quiver
     * @param unstable the tear is out of control: the picture shakes and the opening jumps
     * @param veil     bounds and backing for the tear; null leaves it unclipped and without backing
     */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, List<Stage> stages,
            float open, float half, float time, boolean unstable) {
        submit(poseStack, collector, stages, open, half, time, unstable, null);
    }

    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, List<Stage> stages,
            float open, float half, float time, boolean unstable, @Nullable Veil veil) {
        if (stages.isEmpty()) {
            return;
        }
        // A stable tear gets scale 1 and no slip, so every offset below is zero.
        Vortex.Shake shake = unstable ? Vortex.shake(time, 0) : new Vortex.Shake(time, 1.0F, 0.0F, 0.0F);
        float now = unstable ? unstable(open, time) : open;
        // Offset of the whole tear, only nonzero while unstable.
        float slipA = shake.a() * half;
        float slipB = shake.b() * half;
        // The same stage supplies the picture, so artwork and aperture always change together.
        Stage stage = holeStage(stages, now);
        // Clip bounds; without a veil they are the widest floats, so nothing is clipped.
        final float left = veil == null ? -Float.MAX_VALUE : veil.left();
        final float right = veil == null ? Float.MAX_VALUE : veil.right();
        final float bottom = veil == null ? -Float.MAX_VALUE : veil.bottom();
        final float top = veil == null ? Float.MAX_VALUE : veil.top();
        float[] strips = hole(stage);
        List<float[]> holes = new ArrayList<>(strips.length / 4);
        for (int i = 0; i < strips.length; i += 4) {
            // Map fractions 0..1 become -half..half. With half 2, an x fraction of 0.25 lands at
            // -1.
            float x0 = Math.max(left, (strips[i] * 2.0F - 1.0F) * half + slipA);
            float x1 = Math.min(right, (strips[i + 1] * 2.0F - 1.0F) * half + slipA);
            // t grows downward and y grows upward, so the top edge t0 gives y1. With half 2, t0
            // 0.25 lands at y 1.
            float y1 = Math.min(top, (1.0F - strips[i + 2] * 2.0F) * half + slipB);
            float y0 = Math.max(bottom, (1.0F - strips[i + 3] * 2.0F) * half + slipB);
            // Strips clipped wholly outside the bounds are dropped, and the rest keep the row
            // order from hole().
            if (x0 < x1 && y0 < y1) {
                // The strip's row (its top edge in map units) is kept so rows can be told apart below.
                holes.add(new float[]{x0, x1, y0, y1, strips[i + 2]});
            }
        }
        if (!holes.isEmpty()) {
            // The cuts, drawn with the end portal effect in both windings.
            collector.submitCustomGeometry(poseStack, RenderTypes.endPortal(), (pose, buffer) -> {
                for (float[] h : holes) {
                    float[][] q4 = {{h[0], h[2]}, {h[1], h[2]}, {h[1], h[3]}, {h[0], h[3]}};
                    for (int pass = 0; pass < 2; pass++) {
                        for (int k = 0; k < 4; k++) {
                            float[] c = q4[pass == 0 ? k : 3 - k];
                            buffer.addVertex(pose, c[0], c[1], 0.0F);
                        }
                    }
                }
            });
        }
        // A tint with zero alpha skips the backing entirely.
        if (veil != null && veil.argb() >>> 24 > 0) {
            // The backing covers the bounds everywhere but the holes: per row, the pieces beside
            // each strip, and full-width bands above, between and below the rows.
            List<float[]> skin = new ArrayList<>();
            // done is the lowest y covered so far, walking down from top. cursor is how far the
            // current row is covered from the left.
            float done = top;
            float cursor = left;
            float[] last = null;
            for (float[] h : holes) {
                // Strips of one row share the same t0 value, so a change in it marks a new row.
                if (last == null || h[4] != last[4]) {
                    // Close the previous row to the right of its last strip.
                    if (last != null && cursor < right) {
                        skin.add(new float[]{cursor, right, last[2], last[3]});
                    }
                    // This is the band between the previous row, or the top, and this row's upper
                    // edge.
                    if (h[3] < done) {
                        skin.add(new float[]{left, right, h[3], done});
                    }
                    done = h[2];
                    cursor = left;
                }
                if (h[0] > cursor) {
                    skin.add(new float[]{cursor, h[0], h[2], h[3]});
                }
                cursor = h[1];
                last = h;
            }
            if (last != null && cursor < right) {
                skin.add(new float[]{cursor, right, last[2], last[3]});
            }
            // This covers from the last row down to the bottom. With no holes, this single band
            // covers the whole bounds.
            if (bottom < done) {
                skin.add(new float[]{left, right, bottom, done});
            }
            int tint = veil.argb();
            float tile = veil.tile();
            collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(veil.texture()),
                    (pose, buffer) -> {
                for (float[] s : skin) {
                    float[][] q4 = {{s[0], s[2]}, {s[1], s[2]}, {s[1], s[3]}, {s[0], s[3]}};
                    for (int pass = 0; pass < 2; pass++) {
                        for (int k = 0; k < 4; k++) {
                            float[] c = q4[pass == 0 ? k : 3 - k];
                            // One texture span per tile units, counted from the bounds' left and
                            // top edges. With tile 0.5, a point 1 right of left gets u 2. 15728880
                            // is full block and sky light, so the backing ignores world lighting.
                            buffer.addVertex(pose, c[0], c[1], 0.0F).setColor(tint)
                                    .setUv((c[0] - left) / tile, (top - c[1]) / tile)
                                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                                    .setNormal(pose, 0.0F, 0.0F, 1.0F);
                        }
                    }
                }
            });
        }
        // The picture over the whole tear, clipped to the bounds.
        float x0 = Math.max(left, slipA - half);
        float x1 = Math.min(right, slipA + half);
        float y0 = Math.max(bottom, slipB - half);
        float y1 = Math.min(top, slipB + half);
        // When the bounds miss the picture square it is skipped. The holes and backing were
        // already submitted above.
        if (x0 >= x1 || y0 >= y1) {
            return;
        }
        float[][] corners = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
        // With a veil, the picture is drawn twice, just in front of and just behind it.
        float[] depths = veil == null ? new float[]{0.0F} : new float[]{-0.004F, 0.004F};
        int color = 0xFFFFFFFF;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(stage.picture()),
                (pose, buffer) -> {
            for (float depth : depths) {
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = 0; i < 4; i++) {
                        float[] c = corners[pass == 0 ? i : 3 - i];
                        // UVs come from the unclipped square, so clipping crops the artwork rather
                        // than squeezing it. With half 1 and no slip, x clipped at 0.5 gives u
                        // 0.75.
                        buffer.addVertex(pose, c[0], c[1], depth).setColor(color)
                                .setUv((c[0] - slipA + half) / (2.0F * half),
                                        (half - c[1] + slipB) / (2.0F * half))
                                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                                .setNormal(pose, 0.0F, 0.0F, 1.0F);
                    }
                }
            }
        });
    }
}
