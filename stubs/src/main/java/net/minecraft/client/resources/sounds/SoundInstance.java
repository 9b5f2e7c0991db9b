// Stand-in for the game's SoundInstance, holding only what this mod calls.
package net.minecraft.client.resources.sounds;

/** A sound being played. */
public interface SoundInstance {
    /** How a sound fades with distance from the listener. */
    enum Attenuation {
        NONE, LINEAR
    }
}
