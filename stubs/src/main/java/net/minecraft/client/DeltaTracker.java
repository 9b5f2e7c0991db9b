// Stand-in for the game's DeltaTracker, holding only what this mod calls.
package net.minecraft.client;

/** The frame's place in game time: ticks since the last frame and the fraction into the tick. */
public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
