// Stand-in for the game's MusicManager, holding only what this mod calls.
package net.minecraft.client.sounds;

/** Plays the background music; the stand-in has none to stop. */
public class MusicManager {
    public void stopPlaying() {
    }
}
