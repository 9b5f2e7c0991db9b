/*
 * Draws the head of a piston disguise on a chamber shell block entity, pushed out along the
 * piston's facing by the strike extension. extractRenderState reads the block entity and fills a
 * State snapshot: it clears the head, stops unless the level is a ClientLevel and the disguise is
 * an extended PistonBaseBlock, then turns ticks since the strike start into an extension, builds a
 * piston-head state one block along the facing and stores the offset. submit reads only that
 * snapshot. shouldRender repeats the extended-piston check, and culling uses the block entity's
 * renderBox.
 */
package com.evbenor.alchyx.client;

import com.evbenor.alchyx.AlchyXApi;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the head of an extended piston-like disguise, offset along its facing by the current strike extension.
 */
public class ChamberShellRenderer implements BlockEntityRenderer<ChamberShellBlockEntity, ChamberShellRenderer.State> {

    /** Snapshotted per-frame render state — head re-derived from the disguise. */
    public static class State extends BlockEntityRenderState {
        /** Non-null when the disguise is an extended piston in a client level; else null. */
        public @Nullable MovingBlockRenderState head;
        /**
         * Offset in blocks added on top of the head's own position: the facing's unit step times
         * the extension, e.g. facing UP with extension 0.25 gives (0, 0.25, 0).
         */
        public double dx, dy, dz;
    }

    public ChamberShellRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ChamberShellBlockEntity blockEntity, State state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPos, crumblingOverlay);
        // Cleared before any early return so a head extracted earlier into the same State is not
        // drawn once the disguise no longer qualifies.
        state.head = null;

        BlockState disguise = blockEntity.getDisguise();
        if (!(blockEntity.getLevel() instanceof ClientLevel level)) return;
        if (!(disguise.getBlock() instanceof PistonBaseBlock) || !disguise.getValue(PistonBaseBlock.EXTENDED)) return;

        // Game time and strike start are whole ticks; adding partialTick gives a fractional age
        // for smooth motion, e.g. time 105, start 100, partialTick 0.5 gives 5.5.
        float elapsed = level.getGameTime() - blockEntity.getStrikeStart() + partialTick;
        float extension = ChamberShellBlockEntity.strikeExtension(elapsed);
        Direction facing = disguise.getValue(PistonBaseBlock.FACING);

        // Each step is -1, 0 or 1, so only the axis the piston faces receives the extension.
        state.dx = facing.getStepX() * extension;
        state.dy = facing.getStepY() * extension;
        state.dz = facing.getStepZ() * extension;

        // The base head state comes from AlchyXApi for this disguise; facing, sticky type and a
        // short head while the extension is under 0.5 are then set on it.
        BlockState headBase = AlchyXApi.pistonHeadFor(disguise);
        BlockState vanillaHead = headBase
                .setValue(PistonHeadBlock.FACING, facing)
                .setValue(PistonHeadBlock.TYPE, disguise.is(Blocks.STICKY_PISTON) ? PistonType.STICKY : PistonType.DEFAULT)
                .setValue(PistonHeadBlock.SHORT, extension < 0.5F);

        // The head belongs in the neighbouring block along the facing; the stored offset moves it
        // further during submit.
        BlockPos headPos = blockEntity.getBlockPos().relative(facing);
        MovingBlockRenderState piece = new MovingBlockRenderState();
        // Seeded from the shell's position rather than the head's.
        piece.randomSeedPos = blockEntity.getBlockPos();
        piece.blockPos = headPos;
        piece.blockState = vanillaHead;
        // Biome and lighting at the head's position, used for its colour and shading.
        piece.biome = level.getBiome(headPos);
        piece.cardinalLighting = level.cardinalLighting();
        piece.lightEngine = level.getLightEngine();
        state.head = piece;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn when extraction skipped the head.
        if (state.head == null) return;
        // Push and pop keep the translation from leaking into later submissions.
        poseStack.pushPose();
        poseStack.translate(state.dx, state.dy, state.dz);
        collector.submitMovingBlock(poseStack, state.head);
        poseStack.popPose();
    }

    @Override
    public boolean shouldRender(ChamberShellBlockEntity blockEntity, Vec3 cameraPos) {
        BlockState disguise = blockEntity.getDisguise();
        // Same disguise test as extraction, so non-piston or retracted disguises skip the renderer
        // entirely.
        return disguise.getBlock() instanceof PistonBaseBlock && disguise.getValue(PistonBaseBlock.EXTENDED)
                && BlockEntityRenderer.super.shouldRender(blockEntity, cameraPos);
    }

    @Override
    public AABB getRenderBoundingBox(ChamberShellBlockEntity blockEntity) {
        // The head lies outside the shell's own block, so this box decides when it is culled.
        return blockEntity.renderBox();
    }
}
