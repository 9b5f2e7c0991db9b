// Stand-in for NeoForge's DynamicBlockStateModel, holding only what this mod calls.
package net.neoforged.neoforge.client.model;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.util.RandomSource;

/** A block state model whose parts depend on the place it is drawn at (its model data). */
public interface DynamicBlockStateModel extends BlockStateModel {
    /** Without a place there is no model data to choose parts by, so none are given. */
    @Override
    default void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
    }
}
