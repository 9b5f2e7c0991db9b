/*
 * Supplies a block-state model that decides at each position, from the shell's model data, which
 * model to use for parts, particle material and material flags. It delegates to the baked model of
 * the disguise block when one is present, and to a fallback model otherwise. A HIDDEN flag in the
 * model data stops part collection, so nothing is drawn. The nested Unbaked record is decoded from
 * a "fallback" field, resolves that model's dependencies and bakes it into this model.
 */
package com.evbenor.alchyx.client;

import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DynamicBlockStateModel;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

import org.jspecify.annotations.Nullable;

/**
 * Model for a {@link ChamberShellBlock}: draws the disguise block found
 * in the position's model data, or the fallback model when there is
 * none, and nothing while the shell is hidden.
 */
public record DisguiseModel(BlockStateModel fallback) implements DynamicBlockStateModel {

    /** Id of this custom model type. */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("alchyx", "disguise");

    /**
     * The disguise from the model data; another chamber shell does not
     * count as one.
     */
    private static @Nullable BlockState disguise(BlockAndTintGetter level, BlockPos pos) {
        BlockState state = level.getModelData(pos).get(ChamberShellBlockEntity.DISGUISE);
        // A missing disguise and a disguise that is itself a chamber shell both yield null, so
        // callers use the fallback model in either case.
        return state == null || state.getBlock() instanceof ChamberShellBlock ? null : state;
    }

    private static BlockStateModel modelOf(BlockState state) {
        // Looks up, on every call, the baked model the client's model manager holds for that
        // state.
        return Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
    }

    @Override
    public void collectParts(
            BlockAndTintGetter level,
            BlockPos pos,
            BlockState state,
            RandomSource random,
            List<BlockStateModelPart> parts
    ) {
        /* A hidden shell draws nothing. */
        if (Boolean.TRUE.equals(level.getModelData(pos).get(ChamberShellBlockEntity.HIDDEN))) {
            // Checked before the disguise lookup, so a hidden shell stays empty whatever disguise
            // it carries.
            return;
        }
        BlockState disguise = disguise(level, pos);
        if (disguise == null) {
            fallback.collectParts(level, pos, state, random, parts);
        } else {
            // Passes the disguise state rather than the shell's own state, so the disguise model
            // sees its own block properties.
            modelOf(disguise).collectParts(level, pos, disguise, random, parts);
        }
    }

    @Override
    public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        BlockState disguise = disguise(level, pos);
        // Follows the same disguise-or-fallback choice as collectParts, but the HIDDEN flag plays
        // no part here.
        return disguise == null ? fallback.particleMaterial(level, pos, state) : modelOf(disguise).particleMaterial(level, pos, disguise);
    }

    @Override
    public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        BlockState disguise = disguise(level, pos);
        return disguise == null ? fallback.materialFlags(level, pos, state) : modelOf(disguise).materialFlags(level, pos, disguise);
    }

    @Override
    @Deprecated
    public Material.Baked particleMaterial() {
        // Without a position there is no model data to read, so the position-free overloads answer
        // only for the fallback.
        return fallback.particleMaterial();
    }

    @Override
    @Deprecated
    public int materialFlags() {
        return fallback.materialFlags();
    }

    public record Unbaked(BlockStateModel.Unbaked fallback) implements CustomUnbakedBlockStateModel {
        /**
         * Decodes from a map with one "fallback" field that holds any unbaked block-state model.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                BlockStateModel.Unbaked.CODEC.fieldOf("fallback").forGetter(Unbaked::fallback)
        ).apply(instance, Unbaked::new));

        @Override
        public MapCodec<Unbaked> codec() {
            return MAP_CODEC;
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            // Only the fallback's dependencies are resolved here; disguise models are taken from
            // the baked model set at draw time.
            fallback.resolveDependencies(resolver);
        }

        @Override
        public BlockStateModel bake(ModelBaker baker) {
            return new DisguiseModel(fallback.bake(baker));
        }
    }
}
