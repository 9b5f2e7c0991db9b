// Stand-in for the game's AbstractFurnaceBlockEntity, holding only what this mod calls: the
// furnace mixin names this class as its target. No mixin runtime runs here, so nothing transforms it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity of furnaces, smokers and blast furnaces. */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
