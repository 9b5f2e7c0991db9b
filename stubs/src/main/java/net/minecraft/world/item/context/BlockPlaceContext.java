// Stand-in for the game's BlockPlaceContext, holding only what this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A block placement: the block goes into the clicked block when that can be replaced, else next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).canBeReplaced();
    }

    /** Where the block goes. */
    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }
}
