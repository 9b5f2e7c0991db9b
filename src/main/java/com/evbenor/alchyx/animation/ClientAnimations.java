package com.evbenor.alchyx.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The client-side animation cache: set by {@link AnimationSync} per datapack sync, keyed by machine.
 */
public final class ClientAnimations {

    private ClientAnimations() {}

    // Replaced wholesale on each sync; readers see either the old or the new immutable map.
    private static volatile Map<Identifier, ResolvedAnimation> animations = Map.of();

    /** Bumped per sync so caches can tell when their data is stale. */
    private static volatile int generation = 0;

    public static void set(List<ResolvedAnimation> list) {
        Map<Identifier, ResolvedAnimation> next = new HashMap<>();
        for (ResolvedAnimation animation : list) {
            // With duplicate machine ids, the later entry wins.
            next.put(animation.machine(), animation);
        }
        // Published as an immutable copy, so readers never see a map being filled.
        animations = Map.copyOf(next);
        // Bumped after the map is published, so a reader seeing the new generation also sees the
        // new map.
        generation++;
    }

    /** The resolved timeline for a machine, or {@code null} when none was synced. */
    @Nullable
    public static ResolvedAnimation get(Identifier machine) {
        return animations.get(machine);
    }

    /** The current sync generation (bumped on every {@link #set}). */
    public static int generation() {
        return generation;
    }
}
