// Stand-in for NeoForge's CustomUnbakedBlockStateModel, holding only what this mod calls.
package net.neoforged.neoforge.client.model.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;

/** A block state variant of a mod's own model type, read with the codec registered for its type. */
public interface CustomUnbakedBlockStateModel extends BlockStateModel.Unbaked {
    MapCodec<? extends CustomUnbakedBlockStateModel> codec();
}
