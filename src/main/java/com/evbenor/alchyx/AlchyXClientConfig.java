package com.evbenor.alchyx;

import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client presentation options.
 */
public final class AlchyXClientConfig {
    private AlchyXClientConfig() {
    }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue WAVE_EFFECTS;
    public static final ModConfigSpec.DoubleValue WAVE_PARTICLES;
    public static final ModConfigSpec.EnumValue<Particles> PARTICLES;
    public static final ModConfigSpec SPEC;

    /** How many particles the mods' own effects spawn. */
    public enum Particles {FULL, REDUCED, MINIMAL}

    static {
        BUILDER.comment("The transformation wave: each block of a forming machine shatters, and its new look",
                "materializes with sparks tracing its edges, a flash and a puff of void.").push("formationWave");
        WAVE_EFFECTS = BUILDER.comment("Play the materializing effect on each converted block.")
                .define("effects", true);
        // Accepts values up to 4.
        WAVE_PARTICLES = BUILDER.comment("Particle amount (0: none, 1: normal, 2: double).")
                .defineInRange("particles", 1.0, 0.0, 4.0);
        BUILDER.pop();
        BUILDER.comment("How many particles the AlchyX mods' effects use: streams, links, rituals, idle motes.")
                .push("particles");
        PARTICLES = BUILDER.comment("FULL: as designed. REDUCED: about 40%. MINIMAL: about 15%, only what shows something is happening.")
                .defineEnum("amount", Particles.FULL);
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /** Fraction of particles to keep. 1 before the config is up: show everything. */
    public static float particleScale() {
        // Reading a value before the config is loaded throws IllegalStateException, so it falls
        // back to full.
        try {
            return switch (PARTICLES.get()) {
                case FULL -> 1f;
                case REDUCED -> 0.4f;
                case MINIMAL -> 0.15f;
            };
        } catch (IllegalStateException notLoadedYet) {
            return 1f;
        }
    }

    /**
     * Whether one particle of a continuous effect should spawn.
     */
    public static boolean spawn(RandomSource random) {
        float s = particleScale();
        // At full scale no random draw is made. Otherwise each particle spawns with chance s, e.g.
        // about 4 in 10 on REDUCED.
        return s >= 1f || random.nextFloat() < s;
    }

    /** Thins an ambient count, rounding the fraction up by chance. */
    public static int count(int n, RandomSource random) {
        // The fraction becomes one extra particle by chance, so the average matches. E.g. n=3 on
        // REDUCED gives 1.2: 1, plus 1 more 20% of the time. n=0 always gives 0.
        float scaled = n * particleScale();
        int whole = (int) scaled;
        return whole + (random.nextFloat() < scaled - whole ? 1 : 0);
    }

    /** Particle multiplier for the transformation wave (0 when effects are off). */
    public static float waveParticles() {
        try {
            return WAVE_EFFECTS.get() ? WAVE_PARTICLES.get().floatValue() : 0f;
        } catch (IllegalStateException notLoadedYet) {
            // Before the config loads, the normal amount is used.
            return 1f;
        }
    }
}
