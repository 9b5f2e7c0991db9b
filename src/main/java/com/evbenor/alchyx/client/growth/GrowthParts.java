package com.evbenor.alchyx.client.growth;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.evbenor.alchyx.growth.GrowthPayload;
import com.evbenor.alchyx.multiblock.ShellParts;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * Client side of {@link GrowthPayload}: tracks each received order as a part,
 * spawns its particles on the client tick, extracts the live parts for the
 * level pass and submits them there as moving blocks.
 *
 * <p>Parts age on the client tick, so nothing advances while the game is
 * paused and every flight resumes where it stood.
 *
 * <p>The trail and landing effect are picked by the style id carried in the
 * order.
 */
public final class GrowthParts {

    private GrowthParts() {
    }

    // ---------------------------------------------------------------------------
    // styles
    // ---------------------------------------------------------------------------

    /**
     * A landing effect, in two halves: what trails the part as it flies, and
     * what happens where it hits.
     */
    public record Style(Supplier<ParticleOptions> trail, BiConsumer<ClientLevel, BlockPos> landing) {
    }

    /** Id of the default landing style. */
    public static final Identifier DEFAULT = AlchyX.id("default");

    /**
     * Landing styles by id. A later registration under the same id replaces the earlier one, and a
     * lookup that misses uses FALLBACK.
     */
    private static final Map<Identifier, Style> STYLES = new HashMap<>();

    /**
     * Register a landing style under `id`. Re-registering an id replaces it;
     * unknown ids fall back to a portal trail and a puff of the landed block's
     * particles.
     */
    public static void registerStyle(Identifier id, Style style) {
        STYLES.put(id, style);
    }

    /**
     * Used for every id not in STYLES: six particles of the landed block, each at a random x and z
     * inside the block, 0.9 above its base, drifting up at 0.05.
     */
    private static final Style FALLBACK = new Style(
            () -> ParticleTypes.REVERSE_PORTAL,
            (level, pos) -> {
                BlockState landed = level.getBlockState(pos);
                var random = level.getRandom();
                for (int i = 0; i < 6; i++) {
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, landed),
                            pos.getX() + random.nextDouble(), pos.getY() + 0.9,
                            pos.getZ() + random.nextDouble(), 0, 0.05, 0);
                }
            });

    private static Style style(Identifier id) {
        return STYLES.getOrDefault(id, FALLBACK);
    }

    // ---------------------------------------------------------------------------
    // tracked parts
    // ---------------------------------------------------------------------------

    private static final class Part {
        final GrowthPayload order;
        /**
         * Counts client ticks since receive. It is 0 on arrival and 1 after the first tick, so the
         * first trail or dust particle comes on tick 3 or 4, not tick 0.
         */
        int age;

        Part(GrowthPayload order) {
            this.order = order;
        }

        /**
         * Kind 1 sinks and kind 2 rises. Any other kind flies in along the arc.
         */
        boolean sinking() {
            return order.kind() == GrowthPayload.SINK;
        }

        boolean rising() {
            return order.kind() == GrowthPayload.RISE;
        }

        int length() {
            return rising() ? GrowthPayload.riseTicks(order.distance())
                    : (sinking() ? GrowthPayload.SINK_TICKS : GrowthPayload.FLY_TICKS);
        }
    }

    private record Shown(GrowthPayload order, float age) {
    }

    private static final ContextKey<List<Shown>> RENDER_KEY =
            new ContextKey<>(AlchyX.id("growth_parts"));

    private static final List<Part> PARTS = new ArrayList<>();

    public static void receive(GrowthPayload payload) {
        PARTS.add(new Part(payload));
    }

    // ---------------------------------------------------------------------------
    // particle animation
    // ---------------------------------------------------------------------------

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Without a level, every part is dropped, so none survive into the next world.
        if (level == null) {
            PARTS.clear();
            return;
        }
        // Paused: nothing advances, and when the game resumes every flight
        // picks up from its current frame.
        if (minecraft.isPaused()) {
            return;
        }
        RandomSource random = level.getRandom();

        Iterator<Part> it = PARTS.iterator();
        while (it.hasNext()) {
            Part part = it.next();
            part.age++;
            BlockPos pos = part.order.pos();
            if (part.rising()) {
                // While still rising, one dust particle appears every fourth tick.
                if (part.age % 4 == 0 && part.age < part.length()) {
                    BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, part.order.look());
                    // The particle sits on a random side of the block, at a random point along it.
                    // 0.52 from the centre puts it just outside the face.
                    double alongWall = random.nextDouble() - 0.5;
                    double px, pz;
                    if (random.nextBoolean()) {
                        px = pos.getX() + 0.5 + alongWall;
                        pz = pos.getZ() + 0.5 + (random.nextBoolean() ? 0.52 : -0.52);
                    } else {
                        px = pos.getX() + 0.5 + (random.nextBoolean() ? 0.52 : -0.52);
                        pz = pos.getZ() + 0.5 + alongWall;
                    }
                    // rise() is the top of the rising block relative to pos, so minus 0.95 puts
                    // the dust 0.05 above the block's bottom edge. For distance 3: pos.y - 2.95 at
                    // the start, pos.y + 0.05 at the end.
                    level.addParticle(dust, px, pos.getY() + rise(part, part.age) - 0.95, pz, 0, 0.05, 0);
                }
            } else if (part.age % 3 == 0) {
                ParticleOptions trail = style(part.order.style()).trail().get();
                // A style's trail may be null, meaning no trail.
                if (trail != null) {
                    Vec3 at = flight(part.order, part.age / (float) part.length());
                    level.addParticle(trail, at.x, at.y, at.z, 0, 0, 0);
                }
            }
            // Flying and sinking parts end as soon as their time is up. A rising part then waits
            // until the world shows its block or a shell, or until 2400 ticks (two minutes at 20
            // ticks per second) past its length.
            if (part.age >= part.length() && (!part.rising() || arrived(level, part) || part.age > part.length() + 2400)) {
                // A sinking part is removed without land(), so its shell stays hidden and no
                // landing effect plays.
                if (!part.sinking()) {
                    land(level, part);
                }
                it.remove();
            }
        }
    }

    /**
     * Unhides the shell at the target, and plays the style's landing effect
     * unless the part was rising.
     */
    private static void land(ClientLevel level, Part part) {
        BlockPos pos = part.order.pos();
        // Only a hidden shell is touched. Any other block at the target is left alone.
        if (level.getBlockEntity(pos) instanceof ChamberShellBlockEntity shell && shell.isClientHidden()) {
            shell.setClientHidden(false);
        }
        if (!part.rising()) {
            style(part.order.style()).landing().accept(level, pos);
        }
    }

    /**
     * Arrival by what is in the world: the target holds the part's block or a
     * shell.
     */
    private static boolean arrived(ClientLevel level, Part part) {
        BlockState there = level.getBlockState(part.order.pos());
        // Exact state equality: the same block with a different property value does not count as
        // arrived.
        return there.equals(part.order.look()) || ShellParts.isShell(there);
    }

    private static float rise(Part part, float age) {
        // Distance below 1 is treated as 1. Example: distance 4, halfway through (ease 0.5) gives
        // 4 × (0.5 - 1) + 1 = -1.
        return Math.max(1, part.order.distance()) * (ease(Math.min(1, age / part.length())) - 1) + 1;
    }

    /**
     * Where the part is on its arc from source to target at `t`. A sinking
     * part travels the arc in reverse, from the target back to the source.
     */
    private static Vec3 flight(GrowthPayload order, float t) {
        t = Mth.clamp(t, 0, 1);
        boolean sinking = order.kind() == GrowthPayload.SINK;
        // Flying uses ease-out: at t = 0.5, k = 0.75, so three quarters of the arc is covered in
        // half the time. Sinking runs k from 1 down to 0, which reverses the arc.
        float k = sinking ? 1 - ease(t) : 1 - (1 - t) * (1 - t);
        Vec3 from = Vec3.atCenterOf(order.source());
        Vec3 to = Vec3.atCenterOf(order.pos());
        // Quadratic Bézier curve. With the control point raised by 2, the point at k = 0.5 sits
        // one block above the midpoint of the straight line.
        Vec3 control = from.add(to).scale(0.5).add(0, 2, 0);
        double u = 1 - k;
        return from.scale(u * u).add(control.scale(2 * u * k)).add(to.scale(k * k));
    }

    /** Smoothstep ease on [0, 1]. */
    private static float ease(float t) {
        t = Mth.clamp(t, 0, 1);
        // Example: ease(0.25) = 0.15625 and ease(0.5) = 0.5.
        return t * t * (3 - 2 * t);
    }

    // ---------------------------------------------------------------------------
    // level pass: the part in flight
    // ---------------------------------------------------------------------------

    /**
     * Snapshot the live parts for the level pass. Their ages only move on the
     * client tick, so the fraction into that tick is added on here.
     */
    public static void onExtract(ExtractLevelRenderStateEvent event) {
        if (PARTS.isEmpty()) {
            // Null makes onSubmit draw nothing for this frame.
            event.getRenderState().setRenderData(RENDER_KEY, null);
            return;
        }
        // The age can exceed the part's length by up to this fraction. Every use clamps it.
        float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // A copy, so the render pass never reads PARTS while the tick adds to or removes from it.
        List<Shown> shown = new ArrayList<>();
        for (Part part : PARTS) {
            shown.add(new Shown(part.order, part.age + partial));
        }
        event.getRenderState().setRenderData(RENDER_KEY, shown);
    }

    /** A block state that always reports full brightness. */
    private static final class Lit extends MovingBlockRenderState {
        @Override
        public int getBrightness(LightLayer layer, BlockPos pos) {
            // Both block and sky light report 15, so a block on its arc is never darkened by the
            // cells it passes through.
            return 15;
        }
    }

    /**
     * Draws each shown part from its order: a rising part as its block sliding
     * up into place, any other as a spinning, scaling block along its arc.
     */
    public static void onSubmit(SubmitCustomGeometryEvent event) {
        List<Shown> shown = event.getLevelRenderState().getRenderData(RENDER_KEY);
        Minecraft minecraft = Minecraft.getInstance();
        if (shown == null || minecraft.level == null) {
            return;
        }
        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack poseStack = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();

        for (Shown part : shown) {
            GrowthPayload order = part.order;
            BlockPos pos = order.pos();
            if (order.kind() == GrowthPayload.RISE) {
                int d = Math.max(1, order.distance());
                // Uses the same riseTicks timing and ease as rise(), so the block and its dust
                // rise together.
                float up = d * ease(Math.min(1, part.age / GrowthPayload.riseTicks(d)));
                poseStack.pushPose();
                // The block's bottom starts d blocks below pos and ends level with it.
                poseStack.translate(pos.getX() - camera.x,
                        (pos.getY() - d + up) - camera.y,
                        pos.getZ() - camera.z);
                MovingBlockRenderState state = new MovingBlockRenderState();
                state.randomSeedPos = pos;
                state.blockPos = pos;
                state.blockState = order.look();
                state.biome = minecraft.level.getBiome(pos);
                state.cardinalLighting = minecraft.level.cardinalLighting();
                // A rising block is lit by the level's own light. The arc parts use Lit instead.
                state.lightEngine = minecraft.level.getLightEngine();
                collector.submitMovingBlock(poseStack, state);
                poseStack.popPose();
                continue;
            }
            boolean sinking = order.kind() == GrowthPayload.SINK;
            float t = Mth.clamp(part.age / (sinking ? GrowthPayload.SINK_TICKS : GrowthPayload.FLY_TICKS), 0, 1);
            Vec3 at = flight(order, t);
            float grown = sinking ? 1 - ease(t) : ease(t);
            // Flying, the block grows from 0.30 to full size. Sinking, it shrinks from full size
            // to 0.30.
            float scale = 0.30f + 0.70f * grown;
            poseStack.pushPose();
            poseStack.translate(at.x - camera.x, at.y - camera.y, at.z - camera.z);
            // Spins through 270° while it grows and lands unrotated.
            poseStack.mulPose(Axis.YP.rotationDegrees((1 - grown) * 270));
            poseStack.scale(scale, scale, scale);
            // Moves the block's corner origin so the rotation and scale act about its centre,
            // which sits on the arc point.
            poseStack.translate(-0.5, -0.5, -0.5);
            MovingBlockRenderState state = new Lit();
            state.randomSeedPos = pos;
            state.blockPos = pos;
            state.blockState = order.look();
            state.biome = minecraft.level.getBiome(pos);
            state.cardinalLighting = minecraft.level.cardinalLighting();
            collector.submitMovingBlock(poseStack, state);
            poseStack.popPose();
        }
    }

}
