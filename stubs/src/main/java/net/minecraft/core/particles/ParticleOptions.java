// Stand-in for the game's ParticleOptions, holding only what this mod calls.
package net.minecraft.core.particles;

/** A particle to show, with its settings. The stand-in draws none. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
