// Stand-in for the game's SoundSource, holding only what this mod calls.
package net.minecraft.sounds;

/** The volume slider a sound belongs to. */
public enum SoundSource {
    MASTER, MUSIC, BLOCKS, PLAYERS, AMBIENT, NEUTRAL, HOSTILE
}
