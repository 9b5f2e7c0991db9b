// Stand-in for the game's RenderShape, holding only what this mod calls.
package net.minecraft.world.level.block;

/** How a block state is drawn: through its model, or not by the block renderer at all. */
public enum RenderShape {
    INVISIBLE, MODEL
}
