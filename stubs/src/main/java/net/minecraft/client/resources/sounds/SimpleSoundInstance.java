// Stand-in for the game's SimpleSoundInstance, holding only what this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound played once or looped, at a place or relative to the listener. */
public record SimpleSoundInstance(Identifier location, SoundSource source, float volume, float pitch, RandomSource random,
                                  boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y,
                                  double z, boolean relative) implements SoundInstance {
}
