package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.animation.LoadedCores;
import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.evbenor.alchyx.upgrade.UpgradeStorage;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jspecify.annotations.Nullable;

/**
 * Corruption rifts that open and close on the exposed full faces of
 * formed, corrupted assemblies near the camera.
 *
 * <p>Each rift is drawn in three layers: a translucent rim, an
 * end-portal void cut from the opaque pixels of
 * {@code corruption_rift_void.png}, and an emissive glow tinted by
 * the installed upgrade colours.
 */
@EventBusSubscriber(modid = "alchyx", value = Dist.CLIENT)
public final class CorruptionVeins {

    private CorruptionVeins() {}

    private static final Identifier RIM = AlchyX.id("textures/misc/corruption_rift_rim.png");
    private static final Identifier GLOW = AlchyX.id("textures/misc/corruption_rift_glow.png");
    private static final Identifier VOID = AlchyX.id("textures/misc/corruption_rift_void.png");

    /** Columns in the sheets; one random column is pinned per rift. */
    private static final int VARIANTS = 4;
    /** Stage rows per column. */
    private static final int STAGES = 8;

    /**
     * Hands the rifts from the extract pass to the submit pass; the list is set to null when
     * empty, so the submit pass draws nothing.
     */
    private static final ContextKey<List<Shown>> KEY =
            new ContextKey<>(AlchyX.id("corruption_rifts"));

    /* ---------------------------- amount ------------------------------ */

    /** The farthest an assembly can be from the camera and still show rifts. */
    private static final double RANGE = 48.0;

    /** Ticks spent on each installed colour. */
    private static final float TICKS_PER_COLOR = 60.0f;

    /** Exposed faces per rift at full corruption. */
    private static final int FACES_PER_RIFT = 5;
    /**
     * Bounds on the rift count at full corruption; with 7 spots, 7 / 5 rounds to 1 and is raised
     * to 3, and onExtract then caps the count at the 7 spots.
     */
    private static final int MIN_RIFTS = 3;
    private static final int MAX_RIFTS = 20;

    /* ---------------------------- timing ------------------------------ */

    private static final int MIN_CYCLE = 260;   // ~13 s, at the shortest
    /**
     * The cycle length is MIN_CYCLE plus a hash value below this, so 260 to 399 ticks.
     */
    private static final int CYCLE_SPREAD = 140;
    private static final int FADE = 20;         // ticks in, ticks out
    /** Ticks per stage of the opening. */
    private static final int STAGE_TICKS = 4;
    /**
     * Ticks held at stage 0 after the fade-in and before the fade-out. A rift needs 2 × (20 + 14 +
     * 7 × 4) = 124 ticks to reach the last stage and close again, which fits within the shortest
     * cycle.
     */
    private static final int CRACK_TICKS = 14;

    /*
     * Offsets off the face: rim below void below glow.
     */
    private static final float RIM_LIFT = 0.003f;
    /**
     * Each layer sits a little farther off the face than the one below, so the layers don't fight
     * for depth.
     */
    private static final float VOID_LIFT = 0.004f;
    private static final float GLOW_LIFT = 0.005f;

    /* ------------------------------------------------------------------ */
    /* the faces on offer                                                   */
    /* ------------------------------------------------------------------ */

    /**
     * One place a rift <i>might</i> open: the exposed full face of a
     * visible voxel. Rebuilt when the corruption changes or the cache
     * gets old, never per frame.
     */
    private record Spot(BlockPos pos, Direction side, long hash, int light) {}

    /** A face the current roll put on stage. */
    private record Rift(BlockPos pos, Direction side, int variant, int turns, boolean mirror,
                        int stage, int light) {}

    /**
     * Holds the corruption it was built for and the number of slots to roll.
     */
    private record Cache(int corruption, long builtAt, List<Spot> spots, int count) {}

    /** A rift with its colour, fade and crossfade towards the next stage. */
    private record Shown(Rift rift, int color, int fade, float blend) {}

    /** Weak keys, so removed cores drop out on their own. */
    private static final Map<MultiblockCoreBlockEntity, Cache> CACHE = new WeakHashMap<>();

    /**
     * Per sheet tile: runs of opaque pixels, flat as (row, x0, x1)
     * triples. Read once.
     */
    private static int @Nullable [][] voidRuns;

    @SubscribeEvent
    public static void onExtract(ExtractLevelRenderStateEvent event) {
        ClientLevel level = event.getLevel();
        Vec3 camera = event.getCamera().position();
        // The partial tick keeps fades and crossfades smooth between ticks.
        float time = level.getGameTime() + event.getDeltaTracker().getGameTimeDeltaPartialTick(false);

        List<Shown> shown = new ArrayList<>();
        for (MultiblockCoreBlockEntity core : LoadedCores.snapshot()) {
            if (core.isRemoved() || core.getLevel() != level || !core.isFormed()) {
                continue;
            }
            UpgradeStorage upgrades = core.getUpgrades();
            if (upgrades == null) {
                continue;
            }
            int corruption = upgrades.corruption();
            if (corruption <= 0
                    || Vec3.atCenterOf(core.getBlockPos()).distanceToSqr(camera) > RANGE * RANGE) {
                continue;
            }

            Cache cache = CACHE.get(core);
            // A rebuild also runs after 200 ticks, so block changes on the assembly show up
            // without a corruption change.
            if (cache == null || cache.corruption != corruption
                    || level.getGameTime() - cache.builtAt > 200) {
                // Corruption 1 maps to 0 and maxCorruption maps to 1; with a maximum of 5,
                // corruption 3 gives 0.5. Math.max keeps the divisor at least 1.
                float ratio = Mth.clamp((corruption - 1.0f) / Math.max(1, upgrades.maxCorruption() - 1),
                        0.0f, 1.0f);
                List<Spot> spots = spots(level, core);
                int most = Mth.clamp(Math.round(spots.size() / (float) FACES_PER_RIFT),
                        MIN_RIFTS, MAX_RIFTS);
                // Lowest corruption shows one rift. With 40 spots, most is 8, and ratio 0.5 gives
                // lerp 4.5, which rounds to 5.
                int count = Math.min(spots.size(), Math.round(Mth.lerp(ratio, 1, most)));
                cache = new Cache(corruption, level.getGameTime(), spots, count);
                CACHE.put(core, cache);
            }
            // An empty menu would divide by zero in the modulo below.
            if (cache.spots.isEmpty()) {
                continue;
            }

            int rgb = color(upgrades.installedColors(), time);
            // The core's position seeds the rolls, so neighbouring assemblies open different
            // faces.
            long salt = core.getBlockPos().asLong();
            /* a rolled spot that another slot already took is skipped,
             * not re-rolled */
            Set<Spot> taken = new HashSet<>();

            for (int slot = 0; slot < cache.count; slot++) {
                // mix never returns a negative value, so the modulo results below stay in range.
                long id = mix(salt * 31 + slot);
                int cycle = MIN_CYCLE + (int) (id % CYCLE_SPREAD);
                /* phase from the hash, so the slots don't open in unison */
                float t = time + (id >>> 8) % cycle;
                // which counts the completed cycles, and age runs from 0 up to the cycle length.
                long which = (long) Math.floor(t / cycle);
                float age = t - which * cycle;

                /* the which-cycle joins the hash, so the same slot
                 * closes and reopens somewhere else */
                long pick = mix(id ^ which * 0x9E3779B97F4A7C15L);
                Spot spot = cache.spots.get((int) (pick % cache.spots.size()));
                // Collisions make fewer than count rifts visible in that frame.
                if (!taken.add(spot)) {
                    continue;
                }

                int fade = 255;
                float blend = 0.0f;
                float closing = cycle - age;
                int stage;
                if (age < FADE) {
                    stage = 0;
                    fade = (int) (255 * age / FADE);
                } else if (closing < FADE) {
                    stage = 0;
                    fade = (int) (255 * closing / FADE);
                } else {
                    /* After the fade and CRACK_TICKS, step through the
                     * stages and back, crossfading between neighbours. */
                    float opening = age - FADE - CRACK_TICKS;
                    float shutting = closing - FADE - CRACK_TICKS;
                    float stages = Mth.clamp(Math.min(opening, shutting) / STAGE_TICKS,
                            0.0f, STAGES - 1.0f);
                    stage = Math.min((int) stages, STAGES - 1);
                    // Blend is 0 at the last stage, so stage + 1 never goes past the sheet's last
                    // row.
                    blend = stage < STAGES - 1 ? stages - stage : 0.0f;
                }

                /* each slot gets its own breathing phase */
                Rift rift = new Rift(spot.pos, spot.side,
                        (int) ((pick >>> 20) % VARIANTS), (int) ((pick >>> 24) & 3),
                        (pick >>> 26 & 1) == 1, stage, spot.light);
                // Breath swings between 0.4 and 1.0.
                float breath = 0.7f + 0.3f * Mth.sin(time * 0.07f + slot * 1.7f);
                int alpha = (int) (255 * breath * fade / 255);
                shown.add(new Shown(rift, alpha << 24 | rgb, fade, blend));
            }
        }
        event.getRenderState().setRenderData(KEY, shown.isEmpty() ? null : shown);
    }

    /** Cycles through the installed colours: mostly pure, quick between. */
    private static int color(List<Integer> colors, float time) {
        if (colors.isEmpty()) {
            // Colour used when no upgrade colours are installed.
            return 0xB98CFF;
        }
        float t = time / TICKS_PER_COLOR;
        int i = Mth.floor(t) % colors.size();
        // Each colour is held pure for the first 60% of its 60 ticks and then blends into the next
        // over the last 24 ticks. At t = 2.8 the fraction is 0.8, which gives a blend of 0.5. With
        // a single colour, the colour blends with itself.
        float blend = Mth.clamp((t - Mth.floor(t) - 0.6f) / 0.4f, 0.0f, 1.0f);
        int a = colors.get(i);
        int b = colors.get((i + 1) % colors.size());
        int r = (int) Mth.lerp(blend, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int g = (int) Mth.lerp(blend, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int bl = (int) Mth.lerp(blend, a & 0xFF, b & 0xFF);
        return r << 16 | g << 8 | bl;
    }

    /**
     * The block as it is drawn at the position, or null for a hidden
     * shell, air or an invisible block.
     */
    private static @Nullable BlockState visible(ClientLevel level, BlockPos pos) {
        // A hidden shell is checked for first, before lookAt is asked what the block looks like.
        if (level.getBlockEntity(pos) instanceof ChamberShellBlockEntity shell && shell.isHidden()) {
            return null;
        }
        BlockState look = ChamberShellBlock.lookAt(level, pos);
        return look.isAir() || look.getRenderShape() == RenderShape.INVISIBLE ? null : look;
    }

    /**
     * Every exposed full face on the assembly, uncapped--the list is
     * the menu the rolls pick from. Sorted by hash, so the order is
     * deterministic.
     */
    private static List<Spot> spots(ClientLevel level, MultiblockCoreBlockEntity core) {
        MultiblockPattern pattern = core.pattern();
        if (pattern == null) {
            return List.of();
        }
        List<Spot> spots = new ArrayList<>();
        // A face counts when it is full and the block in front of it is empty, hidden, invisible,
        // solid, or does not cover it fully.
        for (BlockPos pos : pattern.occupiedPositions(core.getBlockPos(), core.rotation())) {
            BlockState look = visible(level, pos);
            if (look == null) {
                continue;
            }
            List<AABB> boxes = look.getShape(level, pos).toAabbs();
            for (Direction side : Direction.values()) {
                if (!fullFace(boxes, side)) {
                    continue;
                }
                BlockPos next = pos.relative(side);
                BlockState neighbor = visible(level, next);
                if (neighbor != null && (neighbor.isSolidRender()
                        || fullFace(neighbor.getShape(level, next).toAabbs(), side.getOpposite()))) {
                    continue;
                }
                // Sorting by this hash gives a stable order for the same set of faces, so the
                // rolls land on the same faces after a rebuild.
                long hash = mix(pos.asLong() * 0x9E3779B97F4A7C15L + side.ordinal());
                spots.add(new Spot(pos.immutable(), side, hash,
                        LevelRenderer.getLightCoords(level, next)));
            }
        }
        spots.sort(Comparator.comparingLong(Spot::hash));
        return spots;
    }

    /** Whether one box covers the whole face of the unit cube on that side. */
    private static boolean fullFace(List<AABB> boxes, Direction side) {
        // Tolerance for floating-point shape bounds.
        double e = 0.0001;
        for (AABB b : boxes) {
            // Only a single box that spans the other two axes and reaches this side counts. A face
            // split across several boxes does not.
            boolean spans = switch (side.getAxis()) {
                case X -> b.minY < e && b.maxY > 1 - e && b.minZ < e && b.maxZ > 1 - e;
                case Y -> b.minX < e && b.maxX > 1 - e && b.minZ < e && b.maxZ > 1 - e;
                case Z -> b.minX < e && b.maxX > 1 - e && b.minY < e && b.maxY > 1 - e;
            };
            boolean onSide = switch (side) {
                case DOWN -> b.minY < e;
                case UP -> b.maxY > 1 - e;
                case NORTH -> b.minZ < e;
                case SOUTH -> b.maxZ > 1 - e;
                case WEST -> b.minX < e;
                case EAST -> b.maxX > 1 - e;
            };
            if (spans && onSide) {
                return true;
            }
        }
        return false;
    }

    /** splitmix64 finalizer: cheap, and uniform enough for choosing between faces. */
    private static long mix(long h) {
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // Clearing the sign bit keeps every result non-negative for use in modulo and indexing.
        return h & Long.MAX_VALUE;
    }

    /** Loaded once, on first use. */
    private static int[][] voidRuns() {
        if (voidRuns != null) {
            return voidRuns;
        }
        // Tiles are indexed variant × STAGES + stage, which matches the lookup in onSubmit. The
        // sheet is VARIANTS tiles of 16 px across and STAGES tiles down.
        int[][] runs = new int[VARIANTS * STAGES][0];
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(VOID);
             NativeImage image = NativeImage.read(in)) {
            for (int tile = 0; tile < runs.length; tile++) {
                int v = tile / STAGES;
                int st = tile % STAGES;
                List<Integer> out = new ArrayList<>();
                for (int y = 0; y < 16; y++) {
                    int start = -1;
                    // x reaching 16 acts as a closed sentinel, so a run that touches the right
                    // edge is still ended and recorded.
                    for (int x = 0; x <= 16; x++) {
                        // Alpha above 127 counts as opaque.
                        boolean open = x < 16 && image.getPixel(v * 16 + x, st * 16 + y) >>> 24 > 127;
                        if (open && start < 0) {
                            start = x;
                        }
                        if (!open && start >= 0) {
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
            /* Tiles not read stay empty, so no void is drawn for them. */
            AlchyX.LOGGER.warn("Couldn't read {}: corruption rifts drawn without their void", VOID, e);
        }
        // The result is stored even after a failed read, so the read is not retried every frame.
        voidRuns = runs;
        return runs;
    }

    /**
     * The rifts in three batches: the translucent rim, the end-portal
     * void and the emissive glow.
     */
    @SubscribeEvent
    public static void onSubmit(SubmitCustomGeometryEvent event) {
        List<Shown> shown = event.getLevelRenderState().getRenderData(KEY);
        if (shown == null) {
            return;
        }
        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack poseStack = event.getPoseStack();
        int[][] voids = voidRuns();

        event.getSubmitNodeCollector().submitCustomGeometry(poseStack,
                RenderTypes.entityTranslucent(RIM), (pose, buffer) -> {
                    for (Shown s : shown) {
                        // The rim uses only the fade for alpha; it takes no tint and no breathing.
                        blended(pose, buffer, camera, s, (s.fade << 24) | 0xFFFFFF, s.rift.light, RIM_LIFT);
                    }
                });
        event.getSubmitNodeCollector().submitCustomGeometry(poseStack,
                RenderTypes.endPortal(), (pose, buffer) -> {
                    for (Shown s : shown) {
                        // The end-portal batch gets no colour or alpha, so the void cannot fade
                        // and shows only at full opacity.
                        if (s.fade < 0xFF) {
                            continue;   /* a fading rift shows no void */
                        }
                        int stage = s.blend >= 0.5f ? s.rift.stage + 1 : s.rift.stage;
                        int[] runs = voids[s.rift.variant * STAGES + stage];
                        for (int i = 0; i < runs.length; i += 3) {
                            tear(pose, buffer, camera, s.rift, runs[i], runs[i + 1], runs[i + 2]);
                        }
                    }
                });
        event.getSubmitNodeCollector().submitCustomGeometry(poseStack,
                RenderTypes.entityTranslucentEmissive(GLOW), (pose, buffer) -> {
                    for (Shown s : shown) {
                        // Full-bright light makes the glow ignore world light.
                        blended(pose, buffer, camera, s, s.color, 0xF000F0, GLOW_LIFT);
                    }
                });
    }

    /**
     * The current and the next stage, crossfaded by the rift's blend.
     * The void is not blended; it takes whichever stage is nearer.
     */
    private static void blended(com.mojang.blaze3d.vertex.PoseStack.Pose pose, VertexConsumer buffer,
                                Vec3 camera, Shown s, int color, int light, float lift) {
        int alpha = color >>> 24;
        int rgb = color & 0xFFFFFF;
        // Near-invisible halves are skipped. With alpha 200 and blend 0.25, the current stage
        // draws at 150 and the next at 50.
        if (s.blend < 0.99f) {
            decal(pose, buffer, camera, s.rift, s.rift.stage, Math.round(alpha * (1 - s.blend)) << 24 | rgb, light, lift);
        }
        if (s.blend > 0.01f) {
            decal(pose, buffer, camera, s.rift, s.rift.stage + 1, Math.round(alpha * s.blend) << 24 | rgb, light, lift);
        }
    }

    /**
     * One rift stage: a textured quad covering the face, its tile
     * picked by variant column and stage row, sitting just off the face.
     */
    private static void decal(PoseStack.Pose pose, VertexConsumer buffer, Vec3 camera, Rift rift,
                              int stage, int color, int light, float lift) {
        float u0 = rift.variant / (float) VARIANTS;
        float u1 = (rift.variant + 1) / (float) VARIANTS;
        float v0 = stage / (float) STAGES;
        float v1 = (stage + 1) / (float) STAGES;
        /* unit corners with their UVs; v grows down the sheet */
        float[][] tile = {{0, 0, u0, v1}, {1, 0, u1, v1}, {1, 1, u1, v0}, {0, 1, u0, v0}};

        float nx = rift.side.getStepX();
        float ny = rift.side.getStepY();
        float nz = rift.side.getStepZ();
        for (int k = 0; k < 4; k++) {
            float[] t = tile[order(rift, k)];
            float[] p = place(rift, camera, t[0], t[1], lift);
            buffer.addVertex(pose, p[0], p[1], p[2]).setColor(color)
                    .setUv(t[2], t[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(pose, nx, ny, nz);
        }
    }

    /** One opaque run of a void tile row, as a quad on the face. */
    private static void tear(PoseStack.Pose pose, VertexConsumer buffer, Vec3 camera, Rift rift,
                             int y, int x0, int x1) {
        float a0 = x0 / 16f;
        float a1 = x1 / 16f;
        // Tile rows count downward while b grows upward, so y = 0 maps to the top strip, from
        // 15/16 to 1.
        float b0 = 1.0f - (y + 1) / 16f;
        float b1 = 1.0f - y / 16f;
        float[][] tile = {{a0, b0}, {a1, b0}, {a1, b1}, {a0, b1}};
        for (int k = 0; k < 4; k++) {
            float[] t = tile[order(rift, k)];
            float[] p = place(rift, camera, t[0], t[1], VOID_LIFT);
            // The end-portal batch takes positions only.
            buffer.addVertex(pose, p[0], p[1], p[2]);
        }
    }

    /**
     * The tile corner used for vertex k; the order is reversed when
     * the rift is mirrored or sits on a horizontal face, but not both.
     */
    private static int order(Rift rift, int k) {
        // Mirroring flips the handedness of the quad. The corner tables for UP and DOWN also wind
        // opposite to the other faces, and the two flips cancel each other, hence the XOR. (4 - k)
        // % 4 keeps the start corner and reverses the direction.
        boolean reverse = rift.mirror ^ rift.side.getAxis() == Direction.Axis.Y;
        return reverse ? (4 - k) % 4 : k;
    }

    /**
     * Maps a unit tile fraction onto the face, after mirroring and
     * turning it, relative to the camera and lifted along the normal.
     */
    private static float[] place(Rift rift, Vec3 camera, float a, float b, float lift) {
        if (rift.mirror) {
            a = 1.0f - a;
        }
        // Each quarter turn maps (a, b) to (b, 1 - a).
        for (int i = 0; i < rift.turns; i++) {
            float t = a;
            a = b;
            b = 1.0f - t;
        }
        float[][] c = corners(rift.side);
        float[] p = new float[3];
        // The camera offset is taken in double before the cast to float, which keeps precision far
        // from the origin.
        double[] base = {rift.pos.getX() - camera.x, rift.pos.getY() - camera.y, rift.pos.getZ() - camera.z};
        float[] step = {rift.side.getStepX(), rift.side.getStepY(), rift.side.getStepZ()};
        for (int axis = 0; axis < 3; axis++) {
            p[axis] = (float) (base[axis] + c[0][axis]
                    + (c[1][axis] - c[0][axis]) * a
                    + (c[3][axis] - c[0][axis]) * b
                    + step[axis] * lift);
        }
        return p;
    }

    /** Unit-cube corners of each face. */
    private static float[][] corners(Direction side) {
        return switch (side) {
            case UP ->   new float[][]{{0, 1, 0}, {1, 1, 0}, {1, 1, 1}, {0, 1, 1}};
            case DOWN -> new float[][]{{0, 0, 1}, {1, 0, 1}, {1, 0, 0}, {0, 0, 0}};
            case NORTH -> new float[][]{{1, 0, 0}, {0, 0, 0}, {0, 1, 0}, {1, 1, 0}};
            case SOUTH -> new float[][]{{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}};
            case EAST -> new float[][]{{1, 0, 1}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}};
            case WEST -> new float[][]{{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}};
        };
    }
}
