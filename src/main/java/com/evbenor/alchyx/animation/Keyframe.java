/*
 * Holds one keyframe of a block move and the helpers that sample a list of them, all of which read
 * the list as sorted by ascending t. at blends the numeric fields of the two frames around a time,
 * stateAt merges state values up to that time, and duration reads the last frame's t.
 */
package com.evbenor.alchyx.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * One moment of a {@code block_move}: move amount, offset, euler rotation,
 * scale and block state values at time t.
 */
public record Keyframe(float t, float move, Vec3 offset, Vec3 rotation, float scale,
                       Map<String, String> state) {
    /**
     * Only t is required: a missing move or offset or rotation decodes as zero, scale as 1 and
     * state as an empty map.
     */
    public static final Codec<Keyframe> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("t").forGetter(Keyframe::t),
            Codec.FLOAT.optionalFieldOf("move", 0.0F).forGetter(Keyframe::move),
            Vec3.CODEC.optionalFieldOf("offset", Vec3.ZERO).forGetter(Keyframe::offset),
            Vec3.CODEC.optionalFieldOf("rotation", Vec3.ZERO).forGetter(Keyframe::rotation),
            Codec.FLOAT.optionalFieldOf("scale", 1.0F).forGetter(Keyframe::scale),
            BlockLook.STATE.optionalFieldOf("state", Map.of()).forGetter(Keyframe::state)
    ).apply(instance, Keyframe::new));

    /** Interpolated look at t, clamped to the ends, the state from the keyframe before t. */
    public static Keyframe at(List<Keyframe> frames, float time) {
        // An empty list yields a neutral look at t 0 with no movement, unit scale and no state.
        if (frames.isEmpty()) return new Keyframe(0, 0, Vec3.ZERO, Vec3.ZERO, 1.0F, Map.of());
        Keyframe before = frames.getFirst();
        // At or before the first frame, that frame comes back as is, so its t is not the requested
        // time.
        if (time <= before.t) return before;
        for (Keyframe next : frames) {
            if (time <= next.t) {
                float span = next.t - before.t;
                // When two frames share a t, the zero span sets f to 1 and snaps to the later
                // frame; for example, with frames t=0 move 0 and t=10 move 4, time 5 gives f 0.5
                // and move 2.
                float f = span <= 0 ? 1.0F : (time - before.t) / span;
                // State is not blended: it comes from the earlier frame, even when time equals
                // next.t exactly.
                return new Keyframe(time, lerp(before.move, next.move, f),
                        before.offset.lerp(next.offset, f),
                        before.rotation.lerp(next.rotation, f),
                        lerp(before.scale, next.scale, f), before.state);
            }
            before = next;
        }
        // Past the last frame, the last frame is returned unchanged.
        return before;
    }

    /**
     * This walks frames until the first one after time, so later frames override earlier keys;
     * unlike at, it collects state from every earlier frame, and it returns an empty map before
     * the first frame.
     */
    public static Map<String, String> stateAt(List<Keyframe> frames, float time) {
        Map<String, String> state = new HashMap<>();
        for (Keyframe frame : frames) {
            if (frame.t > time) break;
            state.putAll(frame.state);
        }
        return state;
    }

    public static float duration(List<Keyframe> frames) {
        return frames.isEmpty() ? 0 : frames.getLast().t;
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }
}
