// Stand-in for the game's SoundType, holding only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** The sounds a block makes. */
public record SoundType(float volume, float pitch, SoundEvent placeSound, SoundEvent breakSound) {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, SoundEvents.STONE_PLACE, SoundEvents.STONE_BREAK);

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
