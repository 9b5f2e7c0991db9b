package com.evbenor.alchyx.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.StringRepresentable;

/**
 * The timing shared by every effect layer: its {@link Trigger} ({@code when}), {@code interval},
 * {@code chance}, {@code delay}, the minimum levels it needs ({@code min_level}) and where it is
 * drawn ({@code where}).
 */
public record Timing(Trigger when, int interval, float chance, int delay,
                     Map<String, Integer> minLevel, Where where) {
    /** What the layer is drawn on. */
    public enum Where implements StringRepresentable {
        EVERYWHERE("everywhere"),
        MACHINE("machine"),
        MINIATURE("miniature");

        public static final Codec<Where> CODEC = StringRepresentable.fromEnum(Where::values);

        private final String id;

        Where(final String id) {
            this.id = id;
        }

        /** Whether the layer is drawn on the machine. */
        public boolean machine() {
            // EVERYWHERE counts as both machine and miniature, so only MINIATURE is excluded here.
            return this != MINIATURE;
        }

        /** Whether the layer is drawn on the miniature. */
        public boolean miniature() {
            // Only MACHINE returns false here.
            return this != MACHINE;
        }

        @Override public String getSerializedName() { return this.id; }
    }

    /**
     * Every field is optional. With none given, a layer uses Trigger.ALWAYS, an interval of 1, a
     * chance of 1, no delay, no level requirements and everywhere. interval is at least 1, and
     * chance lies in 0..1.
     */
    public static final MapCodec<Timing> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Trigger.CODEC.optionalFieldOf("when", Trigger.ALWAYS).forGetter(Timing::when),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("interval", 1).forGetter(Timing::interval),
            Codec.floatRange(0.0f, 1.0f).optionalFieldOf("chance", 1.0f).forGetter(Timing::chance),
            ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("delay", 0).forGetter(Timing::delay),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("min_level", Map.of()).forGetter(Timing::minLevel),
            Where.CODEC.optionalFieldOf("where", Where.EVERYWHERE).forGetter(Timing::where)
    ).apply(i, Timing::new));

    /** Whether every minimum level in {@code min_level} is met. */
    public boolean levelsMet(final ToIntFunction<String> levels) {
        // An empty map always passes. A required level of 2 rejects 1 and accepts 2. The first
        // unmet entry ends the check.
        for (final var required : this.minLevel.entrySet()) {
            if (levels.applyAsInt(required.getKey()) < required.getValue()) {
                return false;
            }
        }
        return true;
    }
}
