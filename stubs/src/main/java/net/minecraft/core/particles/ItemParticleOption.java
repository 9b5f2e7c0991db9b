// Stand-in for the game's ItemParticleOption, holding only what this mod calls.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStackTemplate;

/** A particle showing an item. */
public record ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStackTemplate item) implements ParticleOptions {
    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }
}
