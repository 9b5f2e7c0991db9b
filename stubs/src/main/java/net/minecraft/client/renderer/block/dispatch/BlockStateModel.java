// Stand-in for the game's BlockStateModel (with NeoForge's level-aware methods), holding only what this mod calls.
package net.minecraft.client.renderer.block.dispatch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

/** The baked model of a block state: the parts it puts into the block's mesh at a place. */
public interface BlockStateModel {
    void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts);

    /** The parts drawn with no place to read model data from (a block away from the level). */
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);

    /** The texture of the block's break and walk particles. */
    default Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return particleMaterial();
    }

    default int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return materialFlags();
    }

    Material.Baked particleMaterial();

    /** Flags of how the model's materials draw (translucent, animated); 0 for plain solid ones. */
    int materialFlags();

    /** A variant of a block state file, before baking. */
    interface Unbaked extends ResolvableModel {
        /** The custom model types by id, as RegisterBlockStateModels fills them. */
        Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> CUSTOM_TYPES = new HashMap<>();
        /** {@code {"type": "<ns>:<id>", ...}} for a custom type, else a plain {@code {"model": "<ns>:<path>"}}. */
        Codec<Unbaked> CODEC = Codec.withAlternative(Identifier.CODEC.partialDispatch("type",
                unbaked -> unbaked instanceof CustomUnbakedBlockStateModel custom
                        ? CUSTOM_TYPES.entrySet().stream().filter(e -> e.getValue() == custom.codec()).findFirst()
                        .map(e -> DataResult.success(e.getKey())).orElseGet(() -> DataResult.error(() -> "Unregistered model type " + custom))
                        : DataResult.error(() -> "Not a custom model: " + unbaked),
                id -> CUSTOM_TYPES.containsKey(id) ? DataResult.success(CUSTOM_TYPES.get(id))
                        : DataResult.error(() -> "Unknown block state model type " + id)), SingleVariant.Unbaked.CODEC);

        BlockStateModel bake(ModelBaker baker);
    }
}
