package com.evbenor.alchyx.client.scene;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A trailer as {@code assets/<ns>/trailers/<name>.json} writes it: camera shots played one after
 * another, with the timeline's texts and command cues counted in ticks from its start.
 *
 * <p>Positions are offsets from the trailer's origin, the block it is played at. {@code stand} is
 * the point of the film that lands on the player's block when it is played where the player
 * stands.
 *
 * @param shots     the shots in order; never empty
 * @param stand     where the player stands in the film's coordinates (default the origin)
 * @param music     a sound played as the trailer's music, if any
 * @param commands  commands run as the timeline passes their tick
 * @param letterbox whether black bars frame the film (default true)
 * @param texts     text lines shown over the film
 */
public record Trailer(List<Shot> shots, Vec3 stand, Optional<Identifier> music, List<Cue> commands,
                      boolean letterbox, List<Text> texts) {
    public static final Codec<Trailer> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Shot.CODEC.listOf(1, Integer.MAX_VALUE).fieldOf("shots").forGetter(Trailer::shots),
            Vec3.CODEC.optionalFieldOf("stand", Vec3.ZERO).forGetter(Trailer::stand),
            Identifier.CODEC.optionalFieldOf("music").forGetter(Trailer::music),
            Cue.CODEC.listOf().optionalFieldOf("commands", List.of()).forGetter(Trailer::commands),
            Codec.BOOL.optionalFieldOf("letterbox", true).forGetter(Trailer::letterbox),
            Text.CODEC.listOf().optionalFieldOf("texts", List.of()).forGetter(Trailer::texts)
    ).apply(inst, Trailer::new));

    /** The whole timeline in ticks: the sum of the shots' ticks. */
    public int length() {
        int ticks = 0;
        for (Shot shot : shots) ticks += shot.ticks();
        return ticks;
    }

    /** A command (a leading slash is allowed) run once the timeline reaches tick {@code at}. */
    public record Cue(int at, String command) {
        public static final Codec<Cue> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ExtraCodecs.NON_NEGATIVE_INT.fieldOf("at").forGetter(Cue::at),
                Codec.STRING.fieldOf("command").forGetter(Cue::command)
        ).apply(inst, Cue::new));
    }

    /**
     * A line shown from tick {@code at} for {@code ticks} ticks. {@code text} is a translation key or
     * the text itself; {@code style} is {@code title} (the default), {@code subtitle} or
     * {@code caption}; {@code rgb} is its colour (default white).
     */
    public record Text(int at, int ticks, String text, String style, int rgb) {
        public static final Codec<Text> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ExtraCodecs.NON_NEGATIVE_INT.fieldOf("at").forGetter(Text::at),
                ExtraCodecs.POSITIVE_INT.fieldOf("ticks").forGetter(Text::ticks),
                Codec.STRING.fieldOf("text").forGetter(Text::text),
                Codec.STRING.optionalFieldOf("style", "title").forGetter(Text::style),
                Codec.INT.optionalFieldOf("rgb", 0xFFFFFF).forGetter(Text::rgb)
        ).apply(inst, Text::new));
    }

    /** How a shot's progress runs from its start to its end. */
    public enum Ease implements StringRepresentable {
        LINEAR("linear"),
        IN("in"),
        OUT("out"),
        IN_OUT("in_out");

        public static final Codec<Ease> CODEC = StringRepresentable.fromEnum(Ease::values);

        private final String id;

        Ease(String id) {
            this.id = id;
        }

        @Override
        public String getSerializedName() {
            return id;
        }
    }

    /**
     * One shot of {@code ticks} ticks: the camera moves along {@code path} (one point holds it still)
     * and looks at the point along {@code target}, or along its way without one. {@code roll} and
     * {@code fov} are values spread evenly over the shot (one value holds); the screen fades in from
     * black over the first {@code fade_in} ticks and out over the last {@code fade_out}.
     */
    public record Shot(int ticks, int fadeIn, int fadeOut, Ease ease, List<Vec3> path, Optional<List<Vec3>> targetPath,
                       Optional<List<Float>> roll, Optional<List<Float>> fov) {
        public static final Codec<Shot> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ExtraCodecs.POSITIVE_INT.fieldOf("ticks").forGetter(Shot::ticks),
                ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("fade_in", 0).forGetter(Shot::fadeIn),
                ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("fade_out", 0).forGetter(Shot::fadeOut),
                Ease.CODEC.optionalFieldOf("ease", Ease.LINEAR).forGetter(Shot::ease),
                Vec3.CODEC.listOf(1, Integer.MAX_VALUE).fieldOf("path").forGetter(Shot::path),
                Vec3.CODEC.listOf(1, Integer.MAX_VALUE).optionalFieldOf("target").forGetter(Shot::targetPath),
                Codec.FLOAT.listOf(1, Integer.MAX_VALUE).optionalFieldOf("roll").forGetter(Shot::roll),
                Codec.FLOAT.listOf(1, Integer.MAX_VALUE).optionalFieldOf("fov").forGetter(Shot::fov)
        ).apply(inst, Shot::new));

        /** The shot's progress at {@code raw} (0 to 1) through its ticks, after its ease. */
        public float eased(float raw) {
            float t = Mth.clamp(raw, 0.0F, 1.0F);
            return switch (ease) {
                case LINEAR -> t;
                case IN -> t * t;
                case OUT -> 1.0F - (1.0F - t) * (1.0F - t);
                case IN_OUT -> t * t * (3.0F - 2.0F * t);
            };
        }

        /** The camera's offset at progress {@code k}. */
        public Vec3 position(float k) {
            return along(path, k);
        }

        /** The point looked at, at progress {@code k}; null when the shot looks along its way. */
        public @Nullable Vec3 target(float k) {
            return targetPath.map(points -> along(points, k)).orElse(null);
        }

        /**
         * The value of evenly spread {@code values} at progress {@code k}, straight between
         * neighbours; {@code fallback} when there are none.
         */
        public static float span(Optional<List<Float>> values, float k, float fallback) {
            if (values.isEmpty()) return fallback;
            List<Float> v = values.get();
            // With three values, k = 0.75 lies halfway between the second and the third.
            float at = Mth.clamp(k, 0.0F, 1.0F) * (v.size() - 1);
            int i = Math.min((int) at, v.size() - 1);
            return i == v.size() - 1 ? v.get(i) : Mth.lerp(at - i, v.get(i), v.get(i + 1));
        }

        /**
         * The point at fraction {@code k} of a polyline's length, so the camera moves at an even
         * speed whatever the spacing of the points.
         */
        private static Vec3 along(List<Vec3> points, float k) {
            double total = 0;
            for (int i = 1; i < points.size(); i++) total += points.get(i).distanceTo(points.get(i - 1));
            double left = Mth.clamp(k, 0.0F, 1.0F) * total;
            for (int i = 1; i < points.size(); i++) {
                double step = points.get(i).distanceTo(points.get(i - 1));
                if (left <= step && step > 0) return points.get(i - 1).lerp(points.get(i), left / step);
                left -= step;
            }
            return points.getLast();
        }
    }
}
