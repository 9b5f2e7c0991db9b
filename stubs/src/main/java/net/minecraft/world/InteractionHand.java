// Stand-in for the game's InteractionHand, holding only what this mod calls.
package net.minecraft.world;

/** Which hand a player uses. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
