/*
 * Plays each formed multiblock's animation definition on the client through three event hooks. On
 * each client tick, onClientTick pairs every loaded core with a Runtime and detects operation
 * start and completion edges. It then fires or queues particles, sounds and block moves, and
 * updates shell state steps. On each frame, onExtract turns live moves, figures and floating items
 * into render entries stored under RENDER_KEY. onSubmit reads them back and draws them relative to
 * the camera. A Runtime is rebuilt when its definition or the ClientAnimations generation changes,
 * and selector targets come from a box scan cached for SELECTOR_REFRESH ticks.
 */
package com.evbenor.alchyx.client.animation;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.animation.BlockLook;
import com.evbenor.alchyx.animation.ClientAnimations;
import com.evbenor.alchyx.animation.Effect;
import com.evbenor.alchyx.animation.Keyframe;
import com.evbenor.alchyx.animation.LoadedCores;
import com.evbenor.alchyx.animation.ResolvedAnimation;
import com.evbenor.alchyx.animation.Target;
import com.evbenor.alchyx.animation.Timing;
import com.evbenor.alchyx.animation.Trigger;
import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.multiblock.MultiblockPattern;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jspecify.annotations.Nullable;

/** Runs a pattern's declarative {@link ResolvedAnimation} on the client: floating items, particles,
 *  sounds, block moves, state steps and figures, driven by the machine's animation state. */
@EventBusSubscriber(modid = "alchyx", value = Dist.CLIENT)
public final class AnimationEngine {

    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private AnimationEngine() {}

    /** Past this a machine fires no effects and draws no entries. */
    private static final double PLAY_RANGE = 64;
    /** Selector blocks are found by scanning; cached briefly so a big box costs little. */
    private static final int SELECTOR_REFRESH = 40;

    /**
     * Hands the frame's entry list from onExtract to onSubmit; it is set to null when there are no
     * entries, so onSubmit returns early.
     */
    private static final ContextKey<List<Entry>> RENDER_KEY =
            new ContextKey<>(AlchyX.id("machine_animations"));

    /** Per-machine play state: counters for rates, pending delays, live block moves. */
    private static final class Runtime {
        /**
         * The definition this runtime was built for; runtime() compares it by identity to detect a
         * changed pattern definition.
         */
        final ResolvedAnimation def;
        /**
         * ClientAnimations generation at creation; any later mismatch discards this runtime and
         * its moves.
         */
        final int generation;
        /** Saw the machine at least once; the first sight only primes edge detection, so a
         *  machine coming into range mid-operation doesn't fire a phantom start. */
        boolean seen;
        /**
         * Operation start last seen; a different value on the next tick is the START edge.
         */
        long lastOpStart;
        /**
         * Operation count last seen; a different value on the next tick is the completion edge.
         */
        int lastOpCount;
        /** Rate counters, indexed with the effect list. */
        final int[] counters;
        /** Step currently showing for `state`, by effect index; -1 = rest. */
        final int[] steps;
        /**
         * Delayed emissions; tick fires each one once game time reaches its at.
         */
        final List<Pending> pending = new ArrayList<>();
        /**
         * Block moves that onExtract draws; tick retires them after their keyframes end, and
         * clearMoves drops them all.
         */
        final List<Move> moves = new ArrayList<>();
        /**
         * Scan results per selector target, emptied every SELECTOR_REFRESH ticks by blocks().
         */
        final Map<Target, List<BlockPos>> selectors = new HashMap<>();
        // Far in the past, but without overflowing when subtracted from the game time.
        long selectorsTime = Long.MIN_VALUE / 2;

        /**
         * Both arrays are sized to the effect list, so index i always refers to effect i of def.
         */
        Runtime(ResolvedAnimation def, int generation) {
            this.def = def;
            this.generation = generation;
            counters = new int[def.effects().size()];
            steps = new int[def.effects().size()];
            // Starting at -1 means a machine at rest writes no shell looks, while its first held
            // step differs and gets applied.
            Arrays.fill(steps, -1);
        }
    }

    /** A delayed emission waiting for its game-time. */
    private record Pending(long at, Effect effect) {}

    /** One block drawn moving until its keyframes finish. */
    private record Move(Effect.BlockMove effect, BlockPos pos, Direction direction, long start) {}

    /**
     * Keyed weakly by the core block entity, so a runtime does not keep its core reachable once
     * nothing else holds it.
     */
    private static final Map<MultiblockCoreBlockEntity, Runtime> RUNTIMES = new WeakHashMap<>();

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.isPaused()) return;
        long now = level.getGameTime();
        for (MultiblockCoreBlockEntity core : LoadedCores.snapshot()) {
            // A removed or foreign-level core loses its runtime. Shell looks are cleared only
            // while the core is in this level, because the move positions refer to it. The core is
            // dropped from LoadedCores only when its level differs.
            if (core.isRemoved() || core.getLevel() != level) {
                Runtime gone = RUNTIMES.remove(core);
                if (gone != null && core.getLevel() == level) clearMoves(level, gone);
                if (core.getLevel() != level) LoadedCores.remove(core);
                continue;
            }
            // runtime returns null when the pattern has no animation definition, and then nothing
            // plays.
            Runtime rt = runtime(level, core);
            if (rt == null) continue;
            tick(mc, level, core, rt, now);
        }
    }

    /**
     * Reuses the stored runtime, or rebuilds it when the definition or generation changed. For
     * example, if the generation goes from 3 to 4, the old runtime's moves are cleared and a fresh
     * one starts with zeroed counters and -1 steps.
     */
    private static @Nullable Runtime runtime(ClientLevel level, MultiblockCoreBlockEntity core) {
        ResolvedAnimation def = ClientAnimations.get(core.patternId());
        Runtime rt = RUNTIMES.get(core);
        if (rt != null && (rt.def != def || rt.generation != ClientAnimations.generation())) {
            clearMoves(level, rt);
            rt = null;
            RUNTIMES.remove(core);
        }
        if (rt == null && def != null) {
            rt = new Runtime(def, ClientAnimations.generation());
            RUNTIMES.put(core, rt);
        }
        return rt;
    }

    private static void tick(Minecraft mc, ClientLevel level, MultiblockCoreBlockEntity core,
                             Runtime rt, long now) {
        // Everything is reset here: pending emissions, rate counters, steps and edge priming.
        if (!core.isFormed()) {
            // Unformed machines model nothing; drop any frozen draws and start over next time.
            clearMoves(level, rt);
            rt.pending.clear();
            Arrays.fill(rt.counters, 0);
            Arrays.fill(rt.steps, -1);
            // Clearing seen makes the next formed tick only record the operation values instead of
            // firing start or complete.
            rt.seen = false;
            return;
        }
        boolean working = core.isAnimationWorking();
        long opStart = core.getAnimationOperationStart();
        int opCount = core.getAnimationOperationCount();
        // Edges are compared with the previous tick. On the first sighting both are false. If
        // lastOpStart was 100 and opStart is now 250, start is true for this one tick.
        boolean start = rt.seen && opStart != rt.lastOpStart;
        boolean complete = rt.seen && opCount != rt.lastOpCount;
        rt.seen = true;
        rt.lastOpStart = opStart;
        rt.lastOpCount = opCount;

        Player player = mc.player;
        // Squared distances are compared, so 64 blocks becomes 4096. With no player, nothing is
        // near and no emissions fire, but rate counters still advance.
        boolean near = player != null
                && player.distanceToSqr(Vec3.atCenterOf(core.getBlockPos())) <= PLAY_RANGE * PLAY_RANGE;
        RandomSource random = level.getRandom();

        List<Effect> effects = rt.def.effects();
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = effects.get(i);
            // Floating items belong to the per-frame item extraction below.
            if (effect instanceof Effect.FloatingItem) continue;
            Timing timing = effect.timing();
            // Effects not placed at the machine are not fired by this loop.
            if (!timing.where().machine()) continue;

            if (effect instanceof Effect.StateSteps stateSteps) {
                // State steps are evaluated every tick, independent of rate, range and chance, and
                // they continue to the next effect.
                stateSteps(level, core, rt, i, stateSteps, working, now);
                continue;
            }

            boolean fire;
            // Continuous triggers use a per-effect counter. With interval 5, the effect fires on
            // the 1st, 6th, 11th… tick the trigger holds. When the trigger stops holding, the
            // counter resets, so it fires again at once when the trigger holds again.
            if (timing.when().continuous()) {
                if (timing.when().holds(working)) {
                    fire = rt.counters[i] % timing.interval() == 0;
                    rt.counters[i]++;
                } else {
                    rt.counters[i] = 0;
                    fire = false;
                }
            } else {
                // A one-shot trigger fires on the start edge if it is START, and on the completion
                // edge otherwise.
                fire = timing.when() == Trigger.START ? start : complete;
            }
            if (!fire) continue;
            // Range and level checks come after the counter update, so the cadence keeps running
            // while the player is away or levels are unmet.
            if (!near || !timing.levelsMet(core::getAnimationLevel)) continue;
            // A chance of 0.25 passes when nextFloat is below 0.25; a chance of 1 or more skips
            // the roll.
            if (timing.chance() < 1 && random.nextFloat() >= timing.chance()) continue;

            // With now 1000 and delay 20, the emission is queued for 1020. It is not rechecked for
            // range or levels when it lands.
            if (timing.delay() > 0) rt.pending.add(new Pending(now + timing.delay(), effect));
            else fire(level, core, rt, effect, now);
        }

        // Delayed emissions land.
        Iterator<Pending> queue = rt.pending.iterator();
        // The iterator lets due entries be removed during the scan; entries not yet due stay
        // queued.
        while (queue.hasNext()) {
            Pending pending = queue.next();
            if (pending.at() <= now) {
                queue.remove();
                fire(level, core, rt, pending.effect(), now);
            }
        }

        // Retire block moves whose keyframes have run out and restore the shells' looks.
        rt.moves.removeIf(move -> {
            // A move lasts until its age exceeds the keyframe duration. With duration 10 and start
            // 100, it is retired on tick 111.
            long age = now - move.start();
            if (age <= Keyframe.duration(move.effect().keyframes())) return false;
            // Retiring a move clears the shell's client look override, including the swap look
            // that startMoves set.
            if (level.getBlockEntity(move.pos()) instanceof ChamberShellBlockEntity shell) {
                shell.setClientLook(null);
            }
            return true;
        });
    }

    private static void fire(ClientLevel level, MultiblockCoreBlockEntity core, Runtime rt,
                             Effect effect, long now) {
        // Rotation comes from the pattern's authored front and the core's block state. State
        // steps, floating items and figures do nothing here because tick and onExtract drive them.
        Rotation rotation = MultiblockPattern.rotationFor(rt.def.front(), core.getBlockState());
        switch (effect) {
            case Effect.Particle particle -> particles(level, core, rt, rotation, particle);
            case Effect.Sound sound -> sound(level, core, rt, rotation, sound);
            case Effect.BlockMove move -> startMoves(level, core, rt, rotation, move, now);
            case Effect.StateSteps ignored -> {} // continuous; handled every tick
            case Effect.FloatingItem ignored -> {} // extracted per frame
            case Effect.Figure ignored -> {} // extracted per frame in onExtract
        }
    }

    /** Show on the target shells the step matching the operation's progress; -1 restores
     *  their normal look. */
    private static void stateSteps(ClientLevel level, MultiblockCoreBlockEntity core, Runtime rt,
                                   int index, Effect.StateSteps effect, boolean working, long now) {
        // The step follows operation progress only while the effect's trigger and levels hold;
        // otherwise it is -1.
        boolean holds = effect.holds(working) && effect.timing().levelsMet(core::getAnimationLevel);
        int step = holds ? effect.index(core.getAnimationProgress(now)) : -1;
        // Shells are rewritten only when the step changes, not on every tick.
        if (step == rt.steps[index]) return;
        rt.steps[index] = step;
        Rotation rotation = MultiblockPattern.rotationFor(rt.def.front(), core.getBlockState());
        for (BlockPos pos : blocks(level, core, rt, rotation, effect.targets())) {
            if (!(level.getBlockEntity(pos) instanceof ChamberShellBlockEntity shell)) continue;
            // A null look restores the shell's normal appearance; otherwise the step is applied on
            // top of the shell's disguise.
            shell.setClientLook(step < 0
                    ? null : BlockLook.apply(shell.getDisguise(), effect.steps().get(step)));
        }
    }

    // ---- emitters ----

    private static void particles(ClientLevel level, MultiblockCoreBlockEntity core, Runtime rt,
                                  Rotation rotation, Effect.Particle p) {
        ParticleOptions option;
        // An item source draws from the machine's display stack, and an empty stack emits nothing.
        // Without an item, a particle option must be present or orElseThrow throws.
        if (p.item().isPresent()) {
            ItemStack stack = core.getAnimationDisplay(p.item().get());
            if (stack.isEmpty()) return;
            option = new ItemParticleOption(ParticleTypes.ITEM, new ItemStackTemplate(stack.getItem()));
        } else option = p.particle().orElseThrow();

        // The destination is the core's centre unless a "to" target is given. In that case it is
        // that target's first point, and an empty resolution emits nothing.
        Vec3 destination = Vec3.atCenterOf(core.getBlockPos());
        if (p.to().isPresent()) {
            List<Vec3> points = positions(level, core, rt, rotation, p.to().get());
            if (points.isEmpty()) return;
            destination = points.getFirst();
        }

        RandomSource r = level.getRandom();
        for (Vec3 origin : positions(level, core, rt, rotation, p.at())) {
            for (int n = 0; n < p.count(); n++) {
                // Each copy is offset uniformly within plus or minus spread on each axis; for
                // example, spread x 0.5 keeps x within half a block of the origin.
                Vec3 at = origin.add((r.nextDouble() * 2 - 1) * p.spread().x,
                        (r.nextDouble() * 2 - 1) * p.spread().y,
                        (r.nextDouble() * 2 - 1) * p.spread().z);
                switch (p.style()) {
                    // SPREAD gives each particle a Gaussian velocity scaled by speed on all three
                    // axes.
                    case SPREAD -> level.addParticle(option, at.x, at.y, at.z,
                            r.nextGaussian() * p.speed(), r.nextGaussian() * p.speed(),
                            r.nextGaussian() * p.speed());
                    case TOWARD -> {
                        // TOWARD aims at the destination with the whole gap as velocity, scaled by
                        // 1 - drag. A particle 2 blocks away with drag 0.9 starts at 0.2 blocks
                        // per tick.
                        Vec3 velocity = destination.subtract(at).scale(1 - p.drag());
                        level.addParticle(option, at.x, at.y, at.z, velocity.x, velocity.y, velocity.z);
                    }
                    case ATTRACT -> {
                        // Spawned at the point above the destination, with the offset to the
                        // sampled start as its motion.
                        Vec3 from = destination.add(0, 1.2, 0);
                        Vec3 fromAt = at.subtract(from);
                        level.addParticle(option, from.x, from.y, from.z, fromAt.x, fromAt.y, fromAt.z);
                    }
                }
            }
        }
    }

    private static void sound(ClientLevel level, MultiblockCoreBlockEntity core, Runtime rt,
                              Rotation rotation, Effect.Sound s) {
        // One sound plays at each resolved position. The pitch jitters uniformly, so pitch 1.0
        // with variance 0.1 lands between 0.9 and 1.1.
        SoundEvent event = SoundEvent.createVariableRangeEvent(s.sound());
        RandomSource r = level.getRandom();
        for (Vec3 where : positions(level, core, rt, rotation, s.at())) {
            float pitch = s.pitch() + (r.nextFloat() * 2 - 1) * s.pitchVariance();
            level.playLocalSound(where.x, where.y, where.z, event,
                    SoundSource.BLOCKS, s.volume(), pitch, false);
        }
    }

    private static void startMoves(ClientLevel level, MultiblockCoreBlockEntity core, Runtime rt,
                                   Rotation rotation, Effect.BlockMove move, long now) {
        for (BlockPos pos : blocks(level, core, rt, rotation, move.targets())) {
            Direction direction = direction(level, core, rotation, pos, move.direction());
            // A retrigger of the same effect on the same block replaces the old move, matching the
            // effect by identity, so the move restarts rather than stacking.
            rt.moves.removeIf(m -> m.pos().equals(pos) && m.effect() == move);
            rt.moves.add(new Move(move, pos, direction, now));
            // Swap the shell's look while the move plays.
            if (!move.swap().isEmpty() && level.getBlockEntity(pos) instanceof ChamberShellBlockEntity shell) {
                shell.setClientLook(BlockLook.apply(shell.getDisguise(), move.swap()));
            }
        }
    }

    /**
     * Restores the look of every moved shell and forgets all moves. It is used when a runtime is
     * discarded or its machine unforms.
     */
    private static void clearMoves(ClientLevel level, Runtime rt) {
        for (Move move : rt.moves) {
            if (level.getBlockEntity(move.pos()) instanceof ChamberShellBlockEntity shell) {
                shell.setClientLook(null);
            }
        }
        rt.moves.clear();
    }

    // ---- target resolution (client) ----

    private static List<Vec3> positions(ClientLevel level, MultiblockCoreBlockEntity core,
                                        Runtime rt, Rotation rotation, Target target) {
        // The target offset is rotated once and added to each resolved block centre.
        Vec3 offset = rotate(target.offset(), rotation);
        List<Vec3> points = new ArrayList<>();
        for (BlockPos pos : blocks(level, core, rt, rotation, target)) {
            points.add(Vec3.atCenterOf(pos).add(offset));
        }
        return points;
    }

    private static List<BlockPos> blocks(ClientLevel level, MultiblockCoreBlockEntity core,
                                         Runtime rt, Rotation rotation, Target target) {
        // Selector targets resolve by scanning the pattern box. Results are cached per target and
        // discarded 40 ticks after the last refresh. The initial Long.MIN_VALUE / 2 forces a scan
        // on first use.
        if (target.block().isPresent()) {
            long now = level.getGameTime();
            if (now - rt.selectorsTime >= SELECTOR_REFRESH) {
                rt.selectors.clear();
                rt.selectorsTime = now;
            }
            return rt.selectors.computeIfAbsent(target, t -> scan(level, core, rt, rotation, t));
        }
        // A target with no anchor means the core itself. An anchor name missing from the
        // definition resolves to nothing, so effects aimed at it do nothing.
        String anchor = target.anchor().orElse("core");
        if (anchor.equals("core")) return List.of(core.getBlockPos());
        BlockPos local = rt.def.anchors().get(anchor);
        if (local == null) return List.of();
        // The anchor's pattern-space offset is turned with the machine before being added to the
        // core position.
        return List.of(core.getBlockPos().offset(local.rotate(rotation)));
    }

    private static List<BlockPos> scan(ClientLevel level, MultiblockCoreBlockEntity core,
                                       Runtime rt, Rotation rotation, Target target) {
        // Rotation can flip signs, so the corners are re-sorted per axis. Box (-2,0,-1) to (2,3,1)
        // turned CLOCKWISE_90 gives corners (1,0,-2) and (-1,3,2), and the scan covers (-1,0,-2)
        // to (1,3,2).
        BlockPos a = rt.def.boxMin().rotate(rotation);
        BlockPos b = rt.def.boxMax().rotate(rotation);
        BlockPos origin = core.getBlockPos();
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                origin.offset(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())))) {
            // betweenClosed reuses one mutable position, so each match is copied with immutable
            // before being kept.
            if (target.matches(ChamberShellBlock.lookAt(level, pos))) found.add(pos.immutable());
        }
        return found;
    }

    // ---- geometry ----

    /** Rotate a pattern-space vector by the machine's quarter-turn rotation. */
    static Vec3 rotate(Vec3 v, Rotation rotation) {
        // Matches BlockPos rotation about the vertical axis; for example, (1,0,0) turned
        // CLOCKWISE_90 becomes (0,0,1). NONE leaves the vector unchanged.
        return switch (rotation) {
            case CLOCKWISE_90 -> new Vec3(-v.z, v.y, v.x);
            case CLOCKWISE_180 -> new Vec3(-v.x, v.y, -v.z);
            case COUNTERCLOCKWISE_90 -> new Vec3(v.z, v.y, -v.x);
            default -> v;
        };
    }

    private static Direction direction(ClientLevel level, MultiblockCoreBlockEntity core,
                                       Rotation rotation, BlockPos pos, String name) {
        // "facing" reads the shell's look and falls back to the toward-core direction when the
        // look has no Direction facing. An unrecognised name yields UP.
        Direction towardCore = towardCore(core.getBlockPos(), pos);
        return switch (name) {
            case "toward_core" -> towardCore;
            case "outward" -> towardCore.getOpposite();
            case "facing" -> {
                Direction facing = facingOf(ChamberShellBlock.lookAt(level, pos));
                yield facing != null ? facing : towardCore;
            }
            default -> {
                Direction d = Direction.byName(name);
                if (d == null) yield Direction.UP;
                // A fixed horizontal direction is authored for the default orientation; turn it
                // with the machine. Up/down are unchanged by a quarter turn.
                yield d.getAxis().isHorizontal() ? rotation.rotate(d) : d;
            }
        };
    }

    /** The direction from a block to the core: the nearest horizontal axis, vertical only when
     *  they sit in the same column. */
    static Direction towardCore(BlockPos core, BlockPos pos) {
        // Height is ignored unless the block shares the core's column. With the core at (0,64,0)
        // and the block at (3,70,1), dx -3 and dz -1 give WEST. In the same column, a block below
        // the core, or at the core itself, gets UP.
        int dx = core.getX() - pos.getX();
        int dy = core.getY() - pos.getY();
        int dz = core.getZ() - pos.getZ();
        if (dx == 0 && dz == 0) return dy >= 0 ? Direction.UP : Direction.DOWN;
        return Direction.getApproximateNearest(dx, 0, dz);
    }

    /** The facing a disguise block presents, if it has one. */
    static @Nullable Direction facingOf(BlockState state) {
        // Only a property named "facing" whose value is a Direction counts; anything else yields
        // null.
        Property<?> property = state.getBlock().getStateDefinition().getProperty("facing");
        return property != null && state.getValue(property) instanceof Direction d ? d : null;
    }

    /** Turn a disguise look to face a direction, if its "facing" property allows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static BlockState withFacing(BlockState state, Direction to) {
        Property<?> property = state.getBlock().getStateDefinition().getProperty("facing");
        // The state is returned unchanged when there is no Direction-valued facing or the target
        // is not an allowed value, such as UP on a horizontal-only facing.
        if (property == null || property.getValueClass() != Direction.class) return state;
        if (!property.getPossibleValues().contains(to)) return state;
        // The raw casts are needed because the property is a wildcard type; the value-class and
        // possible-value checks above guard the set.
        return (BlockState) state.setValue((Property) property, (Comparable) to);
    }

    // ---- render extraction ----

    private sealed interface Entry permits ItemEntry, BlockEntry, FigureEntry {}

    /**
     * yRot is in degrees about the vertical axis; all copies of one floating item share one render
     * state.
     */
    private record ItemEntry(Vec3 pos, float yRot, float scale, ItemStackRenderState state) implements Entry {}

    /**
     * rotation holds degrees about X, Y and Z, applied around the block centre in onSubmit.
     */
    private record BlockEntry(Vec3 pos, Vec3 rotation, float scale, MovingBlockRenderState state) implements Entry {}

    private record FigureEntry(Vec3 feet, FigureDrawer.Prepared figure) implements Entry {}

    /**
     * Cores are skipped like in tick, and also when tick has not yet built their runtime. Range
     * here is measured from the camera, not the player. Time is fractional ticks, so motion
     * interpolates between ticks.
     */
    @SubscribeEvent
    public static void onExtract(ExtractLevelRenderStateEvent event) {
        ClientLevel level = event.getLevel();
        float partial = event.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // A double, since a float holds no fraction of a tick past about 16.7 million ticks.
        double time = level.getGameTime() + (double) partial;
        Vec3 cameraPos = event.getCamera().position();
        List<Entry> entries = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();

        for (MultiblockCoreBlockEntity core : LoadedCores.snapshot()) {
            if (core.isRemoved() || core.getLevel() != level || !core.isFormed()) continue;
            Runtime rt = RUNTIMES.get(core);
            if (rt == null) continue;
            if (Vec3.atCenterOf(core.getBlockPos()).distanceToSqr(cameraPos) > PLAY_RANGE * PLAY_RANGE) continue;
            Rotation rotation = MultiblockPattern.rotationFor(rt.def.front(), core.getBlockState());

            // Moving blocks, lit from where they currently are.
            for (Move move : rt.moves) {
                // Fractional age lets the keyframes interpolate smoothly between ticks.
                float age = (float) (time - move.start());
                Keyframe frame = Keyframe.at(move.effect().keyframes(), age);
                // The drawn look is the authored draw state if given, else the shell's current
                // look at that spot. It is optionally turned to the move direction, then the
                // keyframe's state changes are laid on top.
                BlockState look = move.effect().draw().map(BlockLook::build)
                        .orElseGet(() -> ChamberShellBlock.lookAt(level, move.pos()));
                if (move.effect().align()) look = withFacing(look, move.direction());
                look = BlockLook.apply(look, Keyframe.stateAt(move.effect().keyframes(), age));

                Direction d = move.direction();
                // The position is the block's lower corner pushed along the move direction plus
                // the rotated keyframe offset. For example, an UP move at 0.5 lifts it half a
                // block.
                Vec3 pos = Vec3.atLowerCornerOf(move.pos())
                        .add(d.getStepX() * frame.move(), d.getStepY() * frame.move(), d.getStepZ() * frame.move())
                        .add(rotate(frame.offset(), rotation));

                // Light and biome come from the block containing the moved centre. The random seed
                // stays at the original position, so the model variant does not change as the
                // block travels.
                BlockPos lightPos = BlockPos.containing(pos.add(0.5, 0.5, 0.5));
                MovingBlockRenderState state = new MovingBlockRenderState();
                state.randomSeedPos = move.pos();
                state.blockPos = lightPos;
                state.blockState = look;
                state.biome = level.getBiome(lightPos);
                state.cardinalLighting = level.cardinalLighting();
                state.lightEngine = level.getLightEngine();
                entries.add(new BlockEntry(pos, frame.rotation(), frame.scale(), state));
            }

            // Figures and floating items.
            boolean working = core.isAnimationWorking();
            List<Effect> effects = rt.def.effects();
            for (int i = 0; i < effects.size(); i++) {
                if (!effects.get(i).timing().where().machine()) continue;
                // A figure stands half a block below its target's first point, the floor of that
                // block. It needs its levels met but not the machine working, and it is dropped
                // when prepare returns null.
                if (effects.get(i) instanceof Effect.Figure figure) {
                    List<Vec3> at = positions(level, core, rt, rotation, figure.at());
                    if (at.isEmpty() || !figure.timing().levelsMet(core::getAnimationLevel)) continue;
                    Vec3 feet = at.getFirst().add(0, -0.5, 0);
                    float yaw = figureYaw(level, core, rt, rotation, figure, feet);
                    FigureDrawer.Prepared prepared = FigureDrawer.prepare(core, i, level, figure, feet,
                            yaw, working, core::getAnimationDisplay, (float) time, partial, cameraPos);
                    if (prepared != null) entries.add(new FigureEntry(feet, prepared));
                    continue;
                }
                if (!(effects.get(i) instanceof Effect.FloatingItem item)) continue;
                // Continuous items show while their trigger holds; the others while the machine works.
                boolean visible = item.timing().when().continuous() ? item.timing().when().holds(working) : working;
                if (!visible || !item.timing().levelsMet(core::getAnimationLevel)) continue;
                ItemStack stack = core.getAnimationDisplay(item.display());
                if (stack.isEmpty()) continue;

                ItemStackRenderState state = new ItemStackRenderState();
                // The model seed mixes the core position with the effect index, so each item
                // effect on each core gets a stable seed.
                mc.getItemModelResolver().updateForTopItem(state, stack, ItemDisplayContext.GROUND,
                        level, null, (int) core.getBlockPos().asLong() + i);

                // workingSpeed overrides speed only while the machine works and only when it is
                // present.
                float speed = working && item.workingSpeed().isPresent()
                        ? item.workingSpeed().get() : item.speed();
                // With perItems set, one copy per that many items, at least one and at most copies.
                int copies = item.perItems() > 0
                        ? Math.max(1, Math.min(item.copies(), (stack.getCount() + item.perItems() - 1) / item.perItems()))
                        : item.copies();
                // Converging items close in as the operation progresses.
                float progress = core.getAnimationProgress(time);
                // The bob is a sine in ticks with a period of about 63 ticks and an amplitude of
                // item.bob().
                float bob = (float) Math.sin(time / 10.0) * item.bob();
                for (Vec3 centre : positions(level, core, rt, rotation, item.at())) {
                    for (int c = 0; c < copies; c++) {
                        // Copies are spaced evenly around the circle, so three copies sit 120
                        // degrees apart, all advancing at speed degrees per tick plus phase.
                        float angle = (float) (time * speed % 360.0) + item.phase() + 360.0f * c / copies;
                        Vec3 pos = centre.add(0, bob, 0);
                        float turn = angle;
                        switch (item.motion()) {
                            case ORBIT, CONVERGE -> {
                                // CONVERGE shrinks the radius to zero as progress reaches 1; for
                                // example, radius 1.5 at progress 0.4 gives 0.9. Orbiting items
                                // turn against the angle, STILL items do not turn, and other
                                // motions spin by the angle.
                                float radius = item.radius() * (item.motion() == Effect.ItemMotion.CONVERGE ? (1 - progress) : 1);
                                double radians = Math.toRadians(angle);
                                pos = pos.add(Math.cos(radians) * radius, 0, Math.sin(radians) * radius);
                                turn = -angle;
                            }
                            case STILL -> turn = 0;
                            default -> {}
                        }
                        entries.add(new ItemEntry(pos, turn, item.scale(), state));
                    }
                }
            }
        }

        // An empty list is stored as null, so onSubmit does no work on frames without entries.
        event.getRenderState().setRenderData(RENDER_KEY, entries.isEmpty() ? null : entries);
    }

    /** The yaw a figure faces: toward its face target, or its authored yaw turned with the machine. */
    private static float figureYaw(ClientLevel level, MultiblockCoreBlockEntity core, Runtime rt,
                                   Rotation rotation, Effect.Figure figure, Vec3 feet) {
        // atan2(-x, z) gives the yaw convention where 0 faces +Z and 90 faces -X. A face target at
        // (-1,0,0) from the feet gives 90.
        if (figure.face().isPresent()) {
            List<Vec3> at = positions(level, core, rt, rotation, figure.face().get());
            if (!at.isEmpty()) {
                Vec3 to = at.getFirst().subtract(feet);
                return (float) Math.toDegrees(Math.atan2(-to.x, to.z));
            }
        }
        // Without a face target, the authored yaw (0 by default) is turned into a heading, rotated
        // with the machine, and converted back. Yaw 0 under CLOCKWISE_90 becomes 90.
        double radians = Math.toRadians(figure.yaw().orElse(0.0f));
        Vec3 heading = rotate(new Vec3(-Math.sin(radians), 0, Math.cos(radians)), rotation);
        return (float) Math.toDegrees(Math.atan2(-heading.x, heading.z));
    }

    /** Turn a yaw authored for the pattern's default orientation by the machine's rotation: the
     *  yaw advances exactly as a horizontal direction does under the turn. */
    public static float turnYaw(float patternYaw, Rotation rotation) {
        // The same conversion as figureYaw's fallback, exposed for callers that place their own
        // yaw.
        double radians = Math.toRadians(patternYaw);
        Vec3 heading = rotate(new Vec3(-Math.sin(radians), 0, Math.cos(radians)), rotation);
        return (float) Math.toDegrees(Math.atan2(-heading.x, heading.z));
    }

    // ---- submission (render thread) ----

    @SubscribeEvent
    public static void onSubmit(SubmitCustomGeometryEvent event) {
        // Positions are stored in world space, and each entry is translated by its offset from the
        // camera before drawing.
        List<Entry> entries = event.getLevelRenderState().getRenderData(RENDER_KEY);
        if (entries == null) return;
        Vec3 cameraPos = event.getLevelRenderState().cameraRenderState.pos;
        PoseStack poseStack = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();

        for (Entry entry : entries) {
            poseStack.pushPose();
            switch (entry) {
                case ItemEntry item -> {
                    poseStack.translate(item.pos().x - cameraPos.x,
                            item.pos().y - cameraPos.y, item.pos().z - cameraPos.z);
                    poseStack.mulPose(Axis.YP.rotationDegrees(item.yRot()));
                    poseStack.scale(item.scale(), item.scale(), item.scale());
                    // Full-bright packed light.
                    item.state().submit(poseStack, collector, 15728880,
                            OverlayTexture.NO_OVERLAY, 0);
                }
                case BlockEntry block -> {
                    poseStack.translate(block.pos().x - cameraPos.x,
                            block.pos().y - cameraPos.y, block.pos().z - cameraPos.z);
                    // Rotation and scale pivot on the block's centre by moving there first and
                    // back afterwards; the axes are applied in X, Y, Z order.
                    poseStack.translate(0.5, 0.5, 0.5);
                    poseStack.mulPose(Axis.XP.rotationDegrees((float) block.rotation().x));
                    poseStack.mulPose(Axis.YP.rotationDegrees((float) block.rotation().y));
                    poseStack.mulPose(Axis.ZP.rotationDegrees((float) block.rotation().z));
                    poseStack.scale(block.scale(), block.scale(), block.scale());
                    poseStack.translate(-0.5, -0.5, -0.5);
                    collector.submitMovingBlock(poseStack, block.state());
                }
                case FigureEntry figure -> {
                    poseStack.translate(figure.feet().x - cameraPos.x,
                            figure.feet().y - cameraPos.y, figure.feet().z - cameraPos.z);
                    FigureDrawer.submit(figure.figure(), poseStack, collector,
                            event.getLevelRenderState().cameraRenderState);
                }
            }
            // Popping after each entry keeps one entry's transforms from leaking into the next.
            poseStack.popPose();
        }
    }
}
