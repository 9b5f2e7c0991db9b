// Stand-in for the game's SingleVariant: a block state drawn with one model file.
package net.minecraft.client.renderer.block.dispatch;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** One model file, baked; the stand-in's model is its own single part. */
public record SingleVariant(Identifier model, Material.Baked particleMaterial) implements BlockStateModel, BlockStateModelPart {
    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
        parts.add(this);
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        parts.add(this);
    }

    /** The stand-in reads no elements from model files, so its models have no faces. */
    @Override
    public List<BakedQuad> getQuads(@Nullable Direction side) {
        return List.of();
    }

    @Override
    public int materialFlags() {
        return 0;
    }

    /** A plain variant: the model file it names. */
    public record Unbaked(Identifier model) implements BlockStateModel.Unbaked {
        public static final Codec<Unbaked> CODEC = Identifier.CODEC.fieldOf("model").xmap(Unbaked::new, Unbaked::model).codec();

        @Override
        public void resolveDependencies(Resolver resolver) {
            resolver.markDependency(model);
        }

        @Override
        public BlockStateModel bake(ModelBaker baker) {
            return new SingleVariant(model, baker.particle(model));
        }
    }
}
