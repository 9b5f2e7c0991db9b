// Stand-in for the game's ColorParticleOption, holding only what this mod calls.
package net.minecraft.core.particles;

/** A particle with a colour. */
public record ColorParticleOption(ParticleType<ColorParticleOption> type, int argb) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }
}
