// Stand-in for the game's PushReaction, holding only what this mod calls.
package net.minecraft.world.level.material;

/** What a piston does to a block; BLOCK means it cannot be pushed. */
public enum PushReaction {
    BLOCK
}
