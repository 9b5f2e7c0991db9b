// Stand-in for the game's SimpleSoundInstance, holding only what this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound played once or looped, at a place or relative to the listener. */
public record SimpleSoundInstance(Identifier location, SoundSource source, float volume, float pitch, RandomSource random,
                                  boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y,
                                  double z, boolean relative) implements SoundInstance {
    /** A click or chime of the interface: heard as it is, wherever the listener stands. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MASTER, 1.0F, pitch, RandomSource.create(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
    }
}
