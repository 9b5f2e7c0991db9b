// Stand-in for the game's BlockStateModelPart, holding only what this mod calls.
package net.minecraft.client.renderer.block.dispatch;

/** One piece of geometry a block state model puts into a block's mesh. */
public interface BlockStateModelPart {
}
