// Stand-in for NeoForge's IClientBlockExtensions, holding only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Client behaviour a mod gives its blocks. */
public interface IClientBlockExtensions {
    /**
     * The tint values of the block's model at a place, one per tint index, when they depend on
     * more than the block state; nothing added leaves the block's tint sources in charge.
     */
    default void collectDynamicTintValues(BlockState state, BlockAndTintGetter level, BlockPos pos, IntList tintValues) {
    }
}
