// Stand-in for the game's SimpleParticleType, holding only what this mod calls.
package net.minecraft.core.particles;

/** A particle kind without settings: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
