// Stand-in for the game's cauldron blocks, holding only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A cauldron, empty or filled. */
public class AbstractCauldronBlock extends Block {
    public AbstractCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
