/*
 * Turns effect layers from data into typed records and back, using Mojang codecs. CODEC reads the
 * "type" string, and codecFor maps it to one of six record map codecs. Each of those codecs reads
 * the shared Timing fields and its own fields from the same object, fills in defaults and then
 * checks the rules that span several fields. Particles may be given either as a full options
 * object or as the bare id of a simple particle type. StateSteps also has the helpers that turn
 * animation progress and the working flag into a step index and a hold decision.
 */
package com.evbenor.alchyx.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

/**
 * An effect layer. The {@code type} field selects the layer; every effect carries the same
 * {@link Timing}, so when, how often and under what conditions a layer runs is written the
 * same way whatever it does.
 */
public sealed interface Effect permits Effect.Particle, Effect.Sound, Effect.BlockMove,
        Effect.StateSteps, Effect.FloatingItem, Effect.Figure {

    /** Chooses the concrete layer by its {@code type}. */
    Codec<Effect> CODEC = Codec.STRING.partialDispatch("type",
            effect -> DataResult.success(effect.type()),
            Effect::codecFor);

    /**
     * Every map codec below reads this through Timing.MAP_CODEC inside its own group, so "when",
     * "interval", "chance" and the other timing keys sit beside the layer's own keys in the same
     * object, not in a nested one.
     */
    Timing timing();

    /** The {@code type} string this layer was loaded from. */
    String type();

    /**
     * An unknown type makes the switch yield null, which becomes an error listing the six accepted
     * names. Each case string must match the type() of the record it selects, because CODEC
     * encodes by type() and decodes through this method. Note that "block_state" selects
     * StateSteps and "item" selects FloatingItem.
     */
    static DataResult<MapCodec<? extends Effect>> codecFor(String type) {
        var codec = switch (type) {
            case "particle" -> Particle.MAP_CODEC;
            case "sound" -> Sound.MAP_CODEC;
            case "block_move" -> BlockMove.MAP_CODEC;
            case "block_state" -> StateSteps.MAP_CODEC;
            case "item" -> FloatingItem.MAP_CODEC;
            case "figure" -> Figure.MAP_CODEC;
            default -> null;
        };
        return codec != null
                ? DataResult.success(codec)
                : DataResult.error(() -> "unknown effect type \"" + type
                        + "\" (particle, sound, block_move, block_state, item, figure)");
    }

    /**
     * When decoding, the full ParticleTypes codec is tried first, as an object with "type" and any
     * options. If that fails, the value is read as a bare registry id. A bare id is accepted only
     * for a SimpleParticleType, because such a type is its own options object; any other type
     * gives an error that names its key and asks for the object form.
     */
    Codec<ParticleOptions> PARTICLE = Codec.withAlternative(ParticleTypes.CODEC,
            BuiltInRegistries.PARTICLE_TYPE.byNameCodec().comapFlatMap(
                    type -> type instanceof SimpleParticleType simple
                            ? DataResult.success(simple)
                            : DataResult.error(() -> "particle "
                                    + BuiltInRegistries.PARTICLE_TYPE.getKey(type)
                                    + " needs options: write it as an object with \"type\""),
                    ParticleOptions::getType));

    enum ParticleStyle implements StringRepresentable {
        SPREAD("spread"),
        TOWARD("toward"),
        ATTRACT("attract");

        /**
         * fromEnum matches the serialized ids, not the constant names. Data must therefore hold
         * the lowercase strings, and changing an id breaks existing files.
         */
        public static final Codec<ParticleStyle> CODEC = StringRepresentable.fromEnum(ParticleStyle::values);

        private final String id;

        ParticleStyle(final String id) {
            this.id = id;
        }

        @Override public String getSerializedName() { return this.id; }
    }

    /**
     * Particles spawned at a target, optionally aimed at a second one. Either a {@code particle}
     * or an {@code item} must be given.
     */
    record Particle(Timing timing, Optional<ParticleOptions> particle, Optional<String> item,
                    Target at, Optional<Target> to, Vec3 spread, int count,
                    double speed, ParticleStyle style, double drag) implements Effect {
        /**
         * Of these keys only one of "particle" or "item" is required, and the validate step
         * enforces that after the record is built. Both may be present; only when both are missing
         * is the error returned. "count" must be at least 1 and "drag" must lie in 0..0.999, so a
         * drag of 1.0 is rejected and a missing one becomes 0.91. Missing "at" becomes
         * Target.CORE, and missing "spread" becomes the zero vector.
         */
        public static final MapCodec<Particle> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Timing.MAP_CODEC.forGetter(Particle::timing),
                PARTICLE.optionalFieldOf("particle").forGetter(Particle::particle),
                Codec.STRING.optionalFieldOf("item").forGetter(Particle::item),
                Target.CODEC.optionalFieldOf("at", Target.CORE).forGetter(Particle::at),
                Target.CODEC.optionalFieldOf("to").forGetter(Particle::to),
                Vec3.CODEC.optionalFieldOf("spread", Vec3.ZERO).forGetter(Particle::spread),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(Particle::count),
                Codec.DOUBLE.optionalFieldOf("speed", 0.0).forGetter(Particle::speed),
                ParticleStyle.CODEC.optionalFieldOf("style", ParticleStyle.SPREAD).forGetter(Particle::style),
                Codec.doubleRange(0.0, 0.999).optionalFieldOf("drag", 0.91).forGetter(Particle::drag)
        ).apply(i, Particle::new)).validate(p -> p.particle.isPresent() || p.item.isPresent()
                ? DataResult.success(p)
                : DataResult.error(() -> "a particle effect needs \"particle\" or \"item\""));

        /**
         * Must equal the "particle" case in codecFor so an encoded layer decodes back to this
         * record.
         */
        @Override public String type() { return "particle"; }
    }

    /** A sound by id, with an optional random pitch variance. */
    record Sound(Timing timing, Identifier sound, Target at,
                 float volume, float pitch, float pitchVariance) implements Effect {
        /**
         * Only "sound" is required. Volume, pitch and pitch_variance have no range check and
         * default to 1, 1 and 0.
         */
        public static final MapCodec<Sound> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Timing.MAP_CODEC.forGetter(Sound::timing),
                Identifier.CODEC.fieldOf("sound").forGetter(Sound::sound),
                Target.CODEC.optionalFieldOf("at", Target.CORE).forGetter(Sound::at),
                Codec.FLOAT.optionalFieldOf("volume", 1.0f).forGetter(Sound::volume),
                Codec.FLOAT.optionalFieldOf("pitch", 1.0f).forGetter(Sound::pitch),
                Codec.FLOAT.optionalFieldOf("pitch_variance", 0.0f).forGetter(Sound::pitchVariance)
        ).apply(i, Sound::new));

        @Override public String type() { return "sound"; }
    }

    /**
     * Moves the target blocks along a list of keyframes. {@code direction} defaults to
     * {@code "facing"}; the keyframes are sorted by time when read.
     */
    record BlockMove(Timing timing, Target targets, Optional<BlockLook> draw, String direction,
                     boolean align, Map<String, String> swap,
                     List<Keyframe> keyframes) implements Effect {
        /**
         * Both "targets" and "keyframes" are required, and the list must hold 1 to 64 entries. On
         * decode, xmap rebuilds the record with the keyframes sorted by t; on encode it passes the
         * record through unchanged. The sort is stable, so keyframes with equal t keep their file
         * order. For example, t values 0.5, 0.0, 1.0 come out as 0.0, 0.5, 1.0.
         */
        public static final MapCodec<BlockMove> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Timing.MAP_CODEC.forGetter(BlockMove::timing),
                Target.CODEC.fieldOf("targets").forGetter(BlockMove::targets),
                BlockLook.CODEC.optionalFieldOf("draw").forGetter(BlockMove::draw),
                Codec.STRING.optionalFieldOf("direction", "facing").forGetter(BlockMove::direction),
                Codec.BOOL.optionalFieldOf("align", true).forGetter(BlockMove::align),
                BlockLook.STATE.optionalFieldOf("swap", Map.of()).forGetter(BlockMove::swap),
                Keyframe.CODEC.listOf(1, 64).fieldOf("keyframes").forGetter(BlockMove::keyframes)
        ).apply(i, BlockMove::new)).xmap(
                // keyframes sorted by time
                move -> new BlockMove(move.timing, move.targets, move.draw, move.direction,
                        move.align, move.swap, move.keyframes.stream()
                                .sorted(Comparator.comparingDouble(Keyframe::t)).toList()),
                move -> move);

        /**
         * The string "block_move" is the key codecFor dispatches on.
         */
        @Override public String type() { return "block_move"; }
    }

    /** How a floating item moves, by name. */
    enum ItemMotion implements StringRepresentable {
        SPIN("spin"),
        ORBIT("orbit"),
        CONVERGE("converge"),
        STILL("still");

        /**
         * As with ParticleStyle, data names a motion by its lowercase id.
         */
        public static final Codec<ItemMotion> CODEC = StringRepresentable.fromEnum(ItemMotion::values);

        private final String id;

        ItemMotion(final String id) {
            this.id = id;
        }

        @Override public String getSerializedName() { return this.id; }
    }

    /** An item displayed floating at a target. */
    record FloatingItem(Timing timing, String display, Target at, ItemMotion motion,
                        float speed, Optional<Float> workingSpeed,
                        float radius, int copies, int perItems,
                        float scale, float bob, float phase) implements Effect {
        /**
         * Only "display" is required. "working_speed" has no default and stays empty when absent.
         * "copies" must be at least 1, while "per_items" may be 0, its default. The remaining
         * floats carry no range check.
         */
        public static final MapCodec<FloatingItem> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Timing.MAP_CODEC.forGetter(FloatingItem::timing),
                Codec.STRING.fieldOf("display").forGetter(FloatingItem::display),
                Target.CODEC.optionalFieldOf("at", Target.CORE).forGetter(FloatingItem::at),
                ItemMotion.CODEC.optionalFieldOf("motion", ItemMotion.SPIN).forGetter(FloatingItem::motion),
                Codec.FLOAT.optionalFieldOf("speed", 1.0f).forGetter(FloatingItem::speed),
                Codec.FLOAT.optionalFieldOf("working_speed").forGetter(FloatingItem::workingSpeed),
                Codec.FLOAT.optionalFieldOf("radius", 0.5f).forGetter(FloatingItem::radius),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("copies", 1).forGetter(FloatingItem::copies),
                ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("per_items", 0).forGetter(FloatingItem::perItems),
                Codec.FLOAT.optionalFieldOf("scale", 0.5f).forGetter(FloatingItem::scale),
                Codec.FLOAT.optionalFieldOf("bob", 0.05f).forGetter(FloatingItem::bob),
                Codec.FLOAT.optionalFieldOf("phase", 0.0f).forGetter(FloatingItem::phase)
        ).apply(i, FloatingItem::new));

        /**
         * Matches the "item" case in codecFor, not the record's name.
         */
        @Override public String type() { return "item"; }
    }

    /** Steps the target blocks through a list of block states. */
    record StateSteps(Timing timing, Target targets, List<Map<String, String>> steps) implements Effect {
        /**
         * "steps" must hold 1 to 64 state maps, so index() always has at least one step to clamp
         * to.
         */
        public static final MapCodec<StateSteps> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Timing.MAP_CODEC.forGetter(StateSteps::timing),
                Target.CODEC.fieldOf("targets").forGetter(StateSteps::targets),
                BlockLook.STATE.listOf(1, 64).fieldOf("steps").forGetter(StateSteps::steps)
        ).apply(i, StateSteps::new));

        /** The step for a progress of 0..1, clamped to the list. */
        public int index(final float progress) {
            // Scales progress by the step count, truncates toward zero and clamps to 0..size-1.
            // For example, with 4 steps, progress 0.6 gives 2.4, which becomes step 2. Progress
            // 1.0 gives 4, which is clamped to 3, so the end of the animation stays on the last
            // step. Progress -0.3 gives -1.2, which truncates to -1 and is clamped to 0.
            return Math.max(0, Math.min(this.steps.size() - 1, (int) (progress * this.steps.size())));
        }

        /**
         * Whether this layer holds: a continuous trigger decides by itself, any other holds only
         * while working.
         */
        public boolean holds(final boolean working) {
            // If the trigger is continuous, its own holds(working) gives the answer. Otherwise the
            // result is just the working flag.
            return this.timing.when().continuous() ? this.timing.when().holds(working) : working;
        }

        /**
         * Matches the "block_state" case in codecFor.
         */
        @Override public String type() { return "block_state"; }
    }

    /** An entity or a figure drawn at a target; exactly one of {@code entity} and {@code figure} is needed. */
    record Figure(Timing timing, Optional<Identifier> entity, Optional<String> nbt,
                  Optional<Identifier> figure, Target at, Optional<Target> face,
                  Optional<Float> yaw, boolean lookAtPlayer, float hover, float bob,
                  float scale, boolean ghost, Optional<String> display,
                  Optional<String> unlessDisplay) implements Effect {
        /**
         * The validate step compares presence with !=, so giving both "entity" and "figure", or
         * neither, is an error. "scale" must lie in 0.01..16 and defaults to 1. The flags default
         * to false and hover and bob to 0. "face", "yaw", "nbt", "display" and "unless_display"
         * stay empty when absent.
         */
        public static final MapCodec<Figure> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Timing.MAP_CODEC.forGetter(Figure::timing),
                Identifier.CODEC.optionalFieldOf("entity").forGetter(Figure::entity),
                Codec.STRING.optionalFieldOf("nbt").forGetter(Figure::nbt),
                Identifier.CODEC.optionalFieldOf("figure").forGetter(Figure::figure),
                Target.CODEC.optionalFieldOf("at", Target.CORE).forGetter(Figure::at),
                Target.CODEC.optionalFieldOf("face").forGetter(Figure::face),
                Codec.FLOAT.optionalFieldOf("yaw").forGetter(Figure::yaw),
                Codec.BOOL.optionalFieldOf("look_at_player", false).forGetter(Figure::lookAtPlayer),
                Codec.FLOAT.optionalFieldOf("hover", 0.0f).forGetter(Figure::hover),
                Codec.FLOAT.optionalFieldOf("bob", 0.0f).forGetter(Figure::bob),
                Codec.floatRange(0.01f, 16.0f).optionalFieldOf("scale", 1.0f).forGetter(Figure::scale),
                Codec.BOOL.optionalFieldOf("ghost", false).forGetter(Figure::ghost),
                Codec.STRING.optionalFieldOf("display").forGetter(Figure::display),
                Codec.STRING.optionalFieldOf("unless_display").forGetter(Figure::unlessDisplay)
        ).apply(i, Figure::new)).validate(f -> f.entity.isPresent() != f.figure.isPresent()
                ? DataResult.success(f)
                : DataResult.error(() -> "a figure needs exactly one of \"entity\" or \"figure\""));

        /**
         * Must equal the "figure" case in codecFor for the record to decode back after encoding.
         */
        @Override public String type() { return "figure"; }
    }
}
