/*
 * Runs a machine's effect list against a small copy of the machine and turns it into drawable
 * entries. Each call to prepare advances a private tick clock at most once per game tick. That
 * tick fires block moves, particles and sounds from the machine's working state and operation
 * counters, and queues delayed effects. prepare then builds a Frame of block, item and figure
 * entries for the current partial tick. The static submit draws a prepared frame under the
 * caller's pose, so prepare must come first. The counters, pending list, moves and last readings
 * persist between frames until reset clears them.
 */
package com.evbenor.alchyx.client.animation;

import com.evbenor.alchyx.animation.BlockLook;
import com.evbenor.alchyx.animation.Effect;
import com.evbenor.alchyx.animation.Keyframe;
import com.evbenor.alchyx.animation.ResolvedAnimation;
import com.evbenor.alchyx.animation.Target;
import com.evbenor.alchyx.animation.Timing;
import com.evbenor.alchyx.animation.Trigger;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Plays a machine's animation on a miniature copy of it.
 *
 * <p>Positions are worked out in the machine's own block space, with the core at the origin;
 * shrinking them to the miniature is left to the pose the frame is submitted under. Particles and
 * sounds go into the world through a {@link Placement}.
 */
public final class MiniatureAnimation {

    /**
     * What the miniature needs to know about the machine it copies.
     */
    public interface State {

        /**
         * Decides whether continuous triggers hold, whether state steps apply, and whether
         * floating items and figures show.
         */
        boolean working();

        /** 0 -&gt; 1 through the current operation. */
        default float progress() {
            // Picks the state step index and shrinks CONVERGE orbits; at the default 0 a
            // converging item keeps its full radius.
            return 0f;
        }

        /**
         * Changes whenever an operation starts; a change fires {@code START} effects.
         */
        default long operationStart() {
            // With this default the value never changes, so START effects never fire unless it is
            // overridden.
            return 0;
        }

        /**
         * Changes whenever an operation finishes; a change fires the other one-shot effects.
         */
        default int operationCount() {
            // With this default the value never changes, so finish-triggered one-shot effects
            // never fire unless it is overridden.
            return 0;
        }

        /**
         * The item behind a display name. Empty skips the effect.
         */
        default ItemStack display(String name) {
            // Serves particle items, floating items and figures alike.
            return ItemStack.EMPTY;
        }

        /** The level for a name, used to check an effect's level requirements. */
        default int level(String name) {
            // Fed to each timing's levelsMet check, both when firing and when drawing.
            return 0;
        }
    }

    /**
     * Which kinds of effects get played. A still picture plays no particles or sounds.
     */
    public record Plays(boolean blocks, boolean items, boolean figures, boolean particles, boolean sounds) {

        public static final Plays ALL = new Plays(true, true, true, true, true);
        /**
         * Blocks, items and figures are still drawn; only the world-side effects are off.
         */
        public static final Plays PICTURE = new Plays(true, true, true, false, false);
    }

    /**
     * Maps miniature positions to world positions for particles and sounds, together with the
     * size of one miniature block in the world.
     */
    public record Placement(Function<Vec3, Vec3> toWorld, float scale) {}

    /**
     * Sealed so the switch in submit covers every kind without a default branch.
     */
    private sealed interface Entry permits ItemEntry, BlockEntry, FigureEntry {}

    /**
     * yRot is in degrees about the vertical axis; one render state is shared by every copy of the
     * same floating item.
     */
    private record ItemEntry(Vec3 pos, float yRot, float scale, ItemStackRenderState state)
        implements Entry {}

    /**
     * pos is the lower corner of the cell; rotation holds degrees about X, Y and Z, applied around
     * the block centre.
     */
    private record BlockEntry(Vec3 pos, Vec3 rotation, float scale,
                              MovingBlockRenderState state) implements Entry {}

    /**
     * feet is where the figure stands in miniature space.
     */
    private record FigureEntry(Vec3 feet, FigureDrawer.Prepared figure) implements Entry {}

    /** What one {@link #prepare} call collected, ready for {@link #submit}. */
    public static final class Frame {

        /**
         * Filled in this order: moving blocks, then changing cells, then items and figures in
         * effect order.
         */
        private final List<Entry> entries = new ArrayList<>();
    }

    /**
     * at is the clock tick on which the effect becomes due.
     */
    private record Pending(long at, Effect effect) {}

    /** One in-flight block move: the cell, the way it moves and the clock time it started. */
    private record Move(Effect.BlockMove effect, BlockPos cell, Direction direction, float start) {}

    private final ResolvedAnimation animation;
    /**
     * Block state per cell in machine space, core at the origin.
     */
    private final Map<BlockPos, BlockState> looks;
    /**
     * Named cells that targets can point at, already turned.
     */
    private final Map<String, BlockPos> anchors;
    private final Rotation turn;
    private final Plays plays;

    /** Cells matching each block target, scanned once from the looks. */
    private final Map<Target, List<BlockPos>> selected = new HashMap<>();

    /** Cells whose look an effect may swap or step. */
    private final Set<BlockPos> changing = new HashSet<>();

    /**
     * One tick counter per effect, indexed like animation.effects(); it only moves while a
     * continuous trigger holds.
     */
    private final int[] counters;
    private final List<Pending> pending = new ArrayList<>();
    private final List<Move> moves = new ArrayList<>();

    /**
     * False until the first tick has read the operation counters, so that first reading is not
     * taken as a change.
     */
    private boolean seen;
    private long lastStart;
    private int lastCount;

    /** Effect time in ticks, advanced once per game tick. */
    private long clock;

    /**
     * Starts below any game time so the first unpaused prepare always ticks.
     */
    private long lastTick = Long.MIN_VALUE;

    public MiniatureAnimation(ResolvedAnimation animation, Map<BlockPos, BlockState> looks,
                              @Nullable Map<String, BlockPos> anchors, Rotation turn, Plays plays) {
        this.animation = animation;
        this.looks = looks;
        this.turn = turn;
        this.plays = plays;
        // Sized to the effect list so index i in tick lines up with effect i.
        this.counters = new int[animation.effects().size()];
        // Use the given anchors, or else turn the animation's own anchors.
        if (anchors != null && !anchors.isEmpty()) {
            this.anchors = anchors;
        } else {
            Map<String, BlockPos> turned = new HashMap<>();
            // Each anchor cell is rotated about the origin, so the core stays put.
            animation.anchors().forEach((name, cell) -> turned.put(name, cell.rotate(turn)));
            this.anchors = turned;
        }

        // Left empty when blocks are not played; only block moves with a swap and state steps mark
        // cells.
        if (plays.blocks) {
            for (Effect effect : animation.effects()) {
                if (!effect.timing().where().miniature()) continue;
                if (effect instanceof Effect.BlockMove move && !move.swap().isEmpty())
                    changing.addAll(cells(move.targets()));
                if (effect instanceof Effect.StateSteps steps)
                    changing.addAll(cells(steps.targets()));
            }
        }
    }

    /** Cells whose look an effect may swap or step. */
    public Set<BlockPos> changingCells() {
        // Returns the set the constructor filled, so callers can skip these cells, which prepare
        // draws itself.
        return changing;
    }

    /** The cells a target picks out: the matching blocks, or the cell of its anchor. */
    private List<BlockPos> cells(Target target) {
        // Block targets are matched against every look on the first request and cached in selected
        // for later calls.
        if (target.block().isPresent()) return selected.computeIfAbsent(target, t -> {
            List<BlockPos> found = new ArrayList<>();
            looks.forEach((pos, look) -> {
                if (t.matches(look)) found.add(pos);
            });
            return found;
        });
        // No anchor means the core at the origin.
        String anchor = target.anchor().orElse("core");
        // The name core always means the origin, whatever the anchors map holds for it.
        if (anchor.equals("core")) return List.of(BlockPos.ZERO);
        BlockPos cell = anchors.get(anchor);
        // An unknown anchor yields no cells, so any effect aimed at it does nothing.
        return cell == null ? List.of() : List.of(cell);
    }

    /** The centres of a target's cells, shifted by its turned offset. */
    private List<Vec3> points(Target target) {
        // Example: cell (1,0,0) with offset (0,0.5,0) and no turn gives the point (1.5,1.0,0.5).
        Vec3 offset = AnimationEngine.rotate(target.offset(), turn);
        List<Vec3> points = new ArrayList<>();
        for (BlockPos cell : cells(target)) points.add(Vec3.atCenterOf(cell).add(offset));
        return points;
    }

    /** Which way a {@code block_move} leaves a cell. */
    private Direction direction(BlockPos cell, BlockState look, String name) {
        // Direction from the cell toward the core, as AnimationEngine.towardCore works it out;
        // outward and missing facings build on it.
        Direction core = AnimationEngine.towardCore(BlockPos.ZERO, cell);
        return switch (name) {
            case "toward_core" -> core;
            case "outward" -> core.getOpposite();
            case "facing" -> {
                Direction facing = AnimationEngine.facingOf(look);
                // Blocks without a facing fall back to the core direction.
                yield facing != null ? facing : core;
            }
            default -> {
                Direction named = Direction.byName(name);
                // Direction.byName returns null for names it does not know.
                if (named == null) yield Direction.UP; // unknown names fall back to up
                // Horizontal directions turn with the machine.
                yield named.getAxis().isHorizontal() ? turn.rotate(named) : named;
            }
        };
    }

    /**
     * Runs once per game tick: detects operation starts and finishes, fires due effects, releases
     * delayed ones, then drops finished moves.
     */
    private void tick(ClientLevel level, State state, @Nullable Placement placement) {
        clock++;
        boolean working = state.working();
        long opStart = state.operationStart();
        int opCount = state.operationCount();
        // Example: on the first tick seen is false, so neither flag is set even if the counters
        // are non-zero.
        boolean started = seen && opStart != lastStart;
        boolean finished = seen && opCount != lastCount;
        seen = true;
        lastStart = opStart;
        lastCount = opCount;

        RandomSource random = level.getRandom();
        List<Effect> effects = animation.effects();
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = effects.get(i);
            // Items, figures and state steps are drawn each frame in prepare, not fired.
            if (effect instanceof Effect.FloatingItem || effect instanceof Effect.Figure
                || effect instanceof Effect.StateSteps) continue;
            Timing timing = effect.timing();
            if (!timing.where().miniature()) continue;

            boolean fire;
            // Continuous triggers fire every interval ticks while they hold. With interval 5 the
            // counter fires at 0, skips 1 to 4, and fires again at 5.
            if (timing.when().continuous()) {
                if (!timing.when().holds(working)) {
                    // Resetting means the next time the trigger holds, the effect fires on its
                    // first tick.
                    counters[i] = 0;
                    continue;
                }
                fire = counters[i]++ % timing.interval() == 0;
            } else {
                // START follows operation starts; every other one-shot trigger follows finishes.
                fire = timing.when() == Trigger.START ? started : finished;
            }
            // The counter has already advanced, so a failed level or chance check still uses up
            // that slot in the interval.
            if (!fire || !timing.levelsMet(state::level)) continue;
            if (timing.chance() < 1f && random.nextFloat() >= timing.chance()) continue;

            // Example: at clock 40 with delay 10 the effect is due at 50. Because delay is
            // positive, it is never released later in this same tick.
            if (timing.delay() > 0) pending.add(new Pending(clock + timing.delay(), effect));
            else fire(level, state, effect, placement);
        }

        Iterator<Pending> pendingIt = pending.iterator();
        while (pendingIt.hasNext()) {
            Pending waiting = pendingIt.next();
            if (waiting.at() <= clock) {
                pendingIt.remove();
                fire(level, state, waiting.effect(), placement);
            }
        }

        // Example: a move started at 100 with a 20-tick keyframe span is dropped on the tick the
        // clock reaches 121.
        moves.removeIf(move -> (clock - move.start()) > Keyframe.duration(move.effect().keyframes()));
    }

    /**
     * A disabled kind, or a particle or sound without a placement, falls through to the empty
     * default and does nothing.
     */
    private void fire(ClientLevel level, State state, Effect effect, @Nullable Placement placement) {
        switch (effect) {
            case Effect.BlockMove move when plays.blocks -> {
                for (BlockPos cell : cells(move.targets())) {
                    BlockState look = looks.get(cell);
                    if (look == null) continue;
                    // Matching by identity restarts the same effect on the same cell rather than
                    // stacking a second copy.
                    moves.removeIf(old -> old.cell().equals(cell) && old.effect() == move);
                    // start is the whole tick it fired on; prepare adds partialTicks to the clock
                    // for smooth timing.
                    moves.add(new Move(move, cell, direction(cell, look, move.direction()), clock));
                }
            }
            case Effect.Particle particle when plays.particles && placement != null ->
                particles(level, state, particle, placement);
            case Effect.Sound sound when plays.sounds && placement != null -> sound(level, sound, placement);
            default -> {
            }
        }
    }

    /** Spawns a particle effect in the world through the placement. */
    private void particles(ClientLevel level, State state, Effect.Particle p, Placement placement) {
        // An empty display item plays nothing.
        ParticleOptions options;
        // An item particle uses the display item for that name; otherwise the effect must carry a
        // particle, or orElseThrow throws.
        if (p.item().isPresent()) {
            ItemStack stack = state.display(p.item().get());
            if (stack.isEmpty()) return;
            options = new ItemParticleOption(ParticleTypes.ITEM,
                new ItemStackTemplate(stack.getItem()));
        } else {
            options = p.particle().orElseThrow();
        }
        // Used only to shrink SPREAD velocities to the miniature's size.
        float scale = placement.scale();
        // to is already in world space.
        Vec3 to = placement.toWorld().apply(Vec3.atCenterOf(BlockPos.ZERO)); // the core, unless a target is given
        if (p.to().isPresent()) {
            List<Vec3> targets = points(p.to().get());
            // A destination target with no cells cancels the whole effect.
            if (targets.isEmpty()) return;
            to = placement.toWorld().apply(targets.getFirst());
        }

        RandomSource r = level.getRandom();
        // Each point of at gets count particles, offset on every axis by a uniform amount within
        // plus or minus spread, in miniature blocks.
        for (Vec3 base : points(p.at())) {
            for (int n = 0; n < p.count(); n++) {
                Vec3 start = placement.toWorld().apply(base.add(
                    (r.nextDouble() * 2 - 1) * p.spread().x,
                    (r.nextDouble() * 2 - 1) * p.spread().y,
                    (r.nextDouble() * 2 - 1) * p.spread().z));
                switch (p.style()) {
                    // Random Gaussian velocity with speed scaled by the miniature's size.
                    case SPREAD -> level.addParticle(options, start.x, start.y, start.z,
                        r.nextGaussian() * p.speed() * scale, r.nextGaussian() * p.speed() * scale,
                        r.nextGaussian() * p.speed() * scale);
                    case TOWARD -> {
                        // Velocity covers a (1 - drag) share of the world gap to the target.
                        // Example: drag 0.9 gives a tenth of the distance.
                        Vec3 velocity = to.subtract(start).scale(1.0 - p.drag());
                        level.addParticle(options, start.x, start.y, start.z, velocity.x, velocity.y, velocity.z);
                    }
                    case ATTRACT -> {
                        // The offset velocity is in world units and is not scaled, while the 1.2
                        // lift is in world blocks.
                        Vec3 target = to.add(0, 1.2, 0); // spawned above the target, with the offset to the start point
                        Vec3 offset = start.subtract(target);
                        level.addParticle(options, target.x, target.y, target.z, offset.x, offset.y, offset.z);
                    }
                    default -> { }
                }
            }
        }
    }

    /**
     * Plays the sound once at each point of the target, each with its own random pitch.
     */
    private void sound(ClientLevel level, Effect.Sound s, Placement placement) {
        SoundEvent event = SoundEvent.createVariableRangeEvent(s.sound());
        RandomSource r = level.getRandom();
        // Quieter for smaller miniatures; full volume at scale 1 and above.
        float volume = s.volume() * (float) Math.sqrt(Math.min(1f, placement.scale()));
        for (Vec3 point : points(s.at())) {
            Vec3 pos = placement.toWorld().apply(point);
            // Pitch is uniform within pitch plus or minus pitchVariance.
            float pitch = s.pitch() + (r.nextFloat() * 2 - 1) * s.pitchVariance();
            level.playLocalSound(pos.x, pos.y, pos.z, event, SoundSource.BLOCKS, volume, pitch, false);
        }
    }

    /**
     * Without a placement, fire skips every particle and sound.
     */
    public Frame prepare(ClientLevel level, Object owner, State state, BlockPos lightPos,
                         float time, float partialTicks) {
        return prepare(level, owner, state, lightPos, time, partialTicks, null);
    }

    /**
     * @param lightPos a world position whose light and biome the miniature uses
     * @param time     animation time in ticks for items and figures
     * @param placement needed only for particles and sounds
     */
    public Frame prepare(ClientLevel level, Object owner, State state, BlockPos lightPos,
                         float time, float partialTicks, @Nullable Placement placement) {
        // Comparing game time keeps the clock at one step per tick however many frames call
        // prepare, and a paused game never advances it.
        long gameTick = level.getGameTime();
        if (gameTick != lastTick && !Minecraft.getInstance().isPaused()) {
            lastTick = gameTick;
            tick(level, state, placement);
        }
        // Time between ticks for keyframes, so moves animate smoothly between whole ticks.
        float now = clock + partialTicks;
        Frame frame = new Frame();
        boolean working = state.working();

        // Changing cells are drawn here, with any state steps or swaps applied.
        Map<BlockPos, BlockState> shown = new HashMap<>();
        // Every changing cell starts with its base look; a cell with no look maps to null and is
        // skipped later.
        for (BlockPos cell : changing) shown.put(cell, looks.get(cell));
        if (plays.blocks) {
            for (Effect effect : animation.effects()) {
                // Steps apply only while they hold for the working flag and their levels are met;
                // otherwise the base look stays.
                if (!(effect instanceof Effect.StateSteps steps) || !steps.timing().where().miniature()
                    || !steps.holds(working) || !steps.timing().levelsMet(state::level)) continue;
                // progress picks which step's property values to apply.
                Map<String, String> values = steps.steps().get(steps.index(state.progress()));
                for (BlockPos cell : cells(steps.targets())) {
                    BlockState look = looks.get(cell);
                    if (look != null) shown.put(cell, BlockLook.apply(look, values));
                }
            }
        }

        for (Move move : moves) {
            BlockState look = looks.get(move.cell());
            if (look == null) continue;
            // Never lets elapsed go below zero.
            float elapsed = Math.max(0, now - move.start());
            Keyframe pose = Keyframe.at(move.effect().keyframes(), elapsed);
            // A draw look replaces the cell's own look for the moving copy only.
            BlockState drawn = move.effect().draw().map(BlockLook::build).orElse(look);
            if (move.effect().align()) drawn = AnimationEngine.withFacing(drawn, move.direction());
            drawn = BlockLook.apply(drawn, Keyframe.stateAt(move.effect().keyframes(), elapsed));

            Direction d = move.direction();
            // Example: cell (0,1,0) moving UP with move 0.5 and no offset draws at lower corner
            // (0,1.5,0).
            Vec3 pos = Vec3.atLowerCornerOf(move.cell())
                .add(d.getStepX() * pose.move(), d.getStepY() * pose.move(), d.getStepZ() * pose.move())
                .add(AnimationEngine.rotate(pose.offset(), turn));
            frame.entries.add(new BlockEntry(pos, pose.rotation(), pose.scale(), moving(level, drawn, lightPos)));
            // While the move runs, the cell shows the swapped look.
            if (!move.effect().swap().isEmpty()) shown.put(move.cell(), BlockLook.apply(look, move.effect().swap()));
        }

        // Cells without a look draw nothing.
        for (Map.Entry<BlockPos, BlockState> cell : shown.entrySet()) {
            if (cell.getValue() == null) continue;
            frame.entries.add(new BlockEntry(Vec3.atLowerCornerOf(cell.getKey()), Vec3.ZERO, 1f,
                moving(level, cell.getValue(), lightPos)));
        }

        List<Effect> effects = animation.effects();
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = effects.get(i);
            // Level and miniature checks come first, so disabled kinds are filtered by the switch
            // afterwards.
            if (!effect.timing().levelsMet(state::level) || !effect.timing().where().miniature()) continue;
            switch (effect) {
                case Effect.FloatingItem item when plays.items -> item(frame, level, item, i, state, working, time);
                case Effect.Figure figure when plays.figures ->
                    figure(frame, level, owner, figure, i, state, working, lightPos, time, partialTicks);
                default -> {
                }
            }
        }
        return frame;
    }

    private void item(Frame frame, ClientLevel level, Effect.FloatingItem item, int index,
                      State state, boolean working, float time) {
        Trigger when = item.timing().when();
        // Continuous triggers show the item while they hold; one-shot triggers show it whenever
        // the machine is working.
        if (when.continuous() ? !when.holds(working) : !working) return;
        ItemStack stack = state.display(item.display());
        if (stack.isEmpty()) return;

        ItemStackRenderState render = new ItemStackRenderState();
        // The effect index is passed as the seed; the one render state is reused for every copy
        // and point.
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(render, stack,
            ItemDisplayContext.GROUND, level, null, index);

        // Speed is degrees of turn per unit of time.
        float speed = working && item.workingSpeed().isPresent() ? item.workingSpeed().get() : item.speed();
        // With perItems set, one copy is shown per perItems in the stack, rounded up and held
        // between 1 and copies. Example: 10 items, perItems 4, copies 8 gives 3.
        int copies = item.perItems() > 0
            ? Math.max(1, Math.min(item.copies(), (stack.getCount() + item.perItems() - 1) / item.perItems()))
            : item.copies();
        // Every copy bobs together, with amplitude bob.
        float bob = (float) Math.sin(time / 10.0) * item.bob();

        for (Vec3 base : points(item.at())) {
            for (int k = 0; k < copies; k++) {
                // Copies are spread evenly around the circle. Example: 3 copies sit 0, 120 and 240
                // degrees apart, plus phase.
                float angle = time * speed + item.phase() + k * 360f / copies;
                Vec3 pos = base.add(0, bob, 0);
                float yRot = angle;
                switch (item.motion()) {
                    case ORBIT, CONVERGE -> {
                        // Example: at progress 0.75 a converging item orbits at a quarter of its
                        // radius.
                        float radius = item.radius() * (item.motion() == Effect.ItemMotion.CONVERGE
                            ? 1 - state.progress() : 1);
                        double radians = Math.toRadians(angle);
                        pos = pos.add(Math.cos(radians) * radius, 0, Math.sin(radians) * radius);
                        // Spins the item against its orbit angle.
                        yRot = -angle;
                    }
                    // Still items keep a fixed rotation; other motions spin by angle in place.
                    case STILL -> yRot = 0;
                    default -> {
                    }
                }
                frame.entries.add(new ItemEntry(pos, yRot, item.scale(), render));
            }
        }
    }

    private void figure(Frame frame, ClientLevel level, Object owner, Effect.Figure figure, int index,
                        State state, boolean working, BlockPos lightPos, float time, float partialTicks) {
        // Only the first point of the target is used.
        List<Vec3> at = points(figure.at());
        if (at.isEmpty()) return;
        // Half a block below the centre puts the feet on the cell's floor.
        Vec3 feet = at.getFirst().add(0, -0.5, 0);

        // The configured yaw turns with the machine.
        float yaw = AnimationEngine.turnYaw(figure.yaw().orElse(0f), turn);
        if (figure.face().isPresent()) {
            List<Vec3> targets = points(figure.face().get());
            if (!targets.isEmpty()) {
                Vec3 to = targets.getFirst().subtract(feet);
                // Facing a target overrides the yaw. Example: a target straight along +z gives 0
                // degrees; one along -x gives 90.
                yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
            }
        }

        FigureDrawer.Prepared prepared = FigureDrawer.prepare(owner, index, level, figure,
            Vec3.atCenterOf(lightPos), yaw, working, state::display, time, partialTicks, null);
        // prepare may return null, and then no figure is drawn.
        if (prepared != null) frame.entries.add(new FigureEntry(feet, prepared));
    }

    /**
     * Light, biome and random seed all come from the world position, not from the miniature cell.
     */
    private static MovingBlockRenderState moving(ClientLevel level, BlockState state, BlockPos lightPos) {
        MovingBlockRenderState moving = new MovingBlockRenderState();
        moving.randomSeedPos = lightPos;
        moving.blockPos = lightPos;
        moving.blockState = state;
        moving.biome = level.getBiome(lightPos);
        moving.cardinalLighting = level.cardinalLighting();
        moving.lightEngine = level.getLightEngine();
        return moving;
    }

    /**
     * Drops in-flight moves, delayed effects and interval counts; the clock and the target cache
     * are kept.
     */
    public void reset() {
        moves.clear();
        pending.clear();
        Arrays.fill(counters, 0);
        // Re-read the operation counters on the next tick instead of taking the first reading as a change.
        seen = false;
    }

    /** Submits a {@link #prepare}d frame under the current pose. */
    public static void submit(Frame frame, PoseStack poseStack, SubmitNodeCollector collector,
                              CameraRenderState camera) {
        // Each entry gets its own push and pop, so transforms never leak between entries.
        for (Entry entry : frame.entries) {
            poseStack.pushPose();
            switch (entry) {
                case ItemEntry item -> {
                    poseStack.translate(item.pos().x, item.pos().y, item.pos().z);
                    poseStack.mulPose(Axis.YP.rotationDegrees(item.yRot()));
                    poseStack.scale(item.scale(), item.scale(), item.scale());
                    // Items use the fixed packed light 0xF000F0, full block and sky light, with no
                    // overlay.
                    item.state().submit(poseStack, collector, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
                }
                case BlockEntry block -> {
                    // Rotation and scale happen about the block centre: translate to it, turn X
                    // then Y then Z, scale, then shift back half a block.
                    poseStack.translate(block.pos().x + 0.5, block.pos().y + 0.5, block.pos().z + 0.5);
                    poseStack.mulPose(Axis.XP.rotationDegrees((float) block.rotation().x));
                    poseStack.mulPose(Axis.YP.rotationDegrees((float) block.rotation().y));
                    poseStack.mulPose(Axis.ZP.rotationDegrees((float) block.rotation().z));
                    poseStack.scale(block.scale(), block.scale(), block.scale());
                    poseStack.translate(-0.5, -0.5, -0.5);
                    collector.submitMovingBlock(poseStack, block.state());
                }
                case FigureEntry figure -> {
                    poseStack.translate(figure.feet().x, figure.feet().y, figure.feet().z);
                    // Only the feet translation is applied here.
                    FigureDrawer.submit(figure.figure(), poseStack, collector, camera);
                }
            }
            poseStack.popPose();
        }
    }
}
