// Stand-in for the game's MovingBlockRenderState, holding only what this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jspecify.annotations.Nullable;

/** A block drawn away from the level's grid (a piston head, a falling part), with where it takes light from. */
public class MovingBlockRenderState implements BlockAndTintGetter {
    public BlockPos randomSeedPos = BlockPos.ZERO;
    public BlockPos blockPos = BlockPos.ZERO;
    public BlockState blockState = Blocks.AIR.defaultBlockState();
    public @Nullable Holder<Biome> biome;
    public @Nullable CardinalLighting cardinalLighting;
    public @Nullable LevelLightEngine lightEngine;

    /** The light the block is drawn with; dark without a light engine. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return lightEngine == null ? 0 : lightEngine.getBrightness(layer, pos);
    }

    /** Tints read the one block it holds, at its place; air elsewhere. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return pos.equals(blockPos) ? blockState : Blocks.AIR.defaultBlockState();
    }

    /** A moving block carries no block entity. */
    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }
}
