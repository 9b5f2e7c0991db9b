// Stand-in for the game's ParticleType, holding only what this mod calls.
package net.minecraft.core.particles;

/** A kind of particle. */
public class ParticleType<T extends ParticleOptions> {
}
