// Stand-in for the game's DustParticleOptions, holding only what this mod calls.
package net.minecraft.core.particles;

/** Redstone-like dust of a colour (RGB) and size. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
