// Stand-in for the game's BlockStateModelSet, holding only what this mod calls.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.level.block.state.BlockState;

/** The baked model of every block state. */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models;
    private final Function<BlockState, BlockStateModel> plain;

    /** {@code plain} gives the model of a state its block's state file does not cover. */
    public BlockStateModelSet(Map<BlockState, BlockStateModel> models, Function<BlockState, BlockStateModel> plain) {
        this.models = models;
        this.plain = plain;
    }

    public BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, plain);
    }

    public Material.Baked getParticleMaterial(BlockState state) {
        return get(state).particleMaterial();
    }
}
