// Stand-in for the game's BlockAndTintGetter, holding only what this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

/** What block models and tints read while drawing: the blocks and their model data. */
public interface BlockAndTintGetter extends BlockGetter {
}
