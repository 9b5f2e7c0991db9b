// Stand-in for the game's BlockGetter, holding only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.model.data.ModelData;

import org.jspecify.annotations.Nullable;

/** Reads blocks and block entities. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    /** The block entity's model data, as NeoForge's model data manager hands it out. */
    default ModelData getModelData(BlockPos pos) {
        BlockEntity entity = getBlockEntity(pos);
        return entity != null ? entity.getModelData() : ModelData.EMPTY;
    }
}
