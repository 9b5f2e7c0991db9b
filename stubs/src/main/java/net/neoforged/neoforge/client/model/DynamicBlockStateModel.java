// Stand-in for NeoForge's DynamicBlockStateModel, holding only what this mod calls.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;

/** A block state model whose parts depend on the place it is drawn at (its model data). */
public interface DynamicBlockStateModel extends BlockStateModel {
}
