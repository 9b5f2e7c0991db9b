/*
 * Supplies dynamic tint colours for the chamber shell by asking the tint sources registered for
 * its disguise block state, evaluated at the shell's own position, so the shell tints like the
 * block it imitates unless its model data carries an explicit tint.
 */
package com.evbenor.alchyx.client;

import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;

/**
 * Pulls tint values from the disguise's tint sources at the shell's world position. Stateless singleton.
 */
public final class ChamberShellClientExtensions implements IClientBlockExtensions {

    public static final ChamberShellClientExtensions INSTANCE = new ChamberShellClientExtensions();

    private ChamberShellClientExtensions() {}

    @Override
    public void collectDynamicTintValues(BlockState state, BlockAndTintGetter level, BlockPos pos, IntList tintValues) {
        BlockState disguise = ChamberShellBlock.disguiseAt(level, pos);
        // With no disguise nothing is appended, so the shell gets no dynamic tint values.
        if (disguise == null) return;

        List<BlockTintSource> tintSources = Minecraft.getInstance().getBlockColors().getTintSources(disguise);

        // A non-zero explicit tint from the model data replaces every tint source's colour.
        Integer explicitTint = level.getModelData(pos).get(ChamberShellBlockEntity.TINT);
        // One value is appended per tint source, in order, so tint index i of the disguise's model
        // reads the i-th entry; an explicit tint of zero counts as absent.
        for (BlockTintSource tintSource : tintSources) {
            if (explicitTint != null && explicitTint != 0) {
                tintValues.add(explicitTint);
            } else {
                // A null source still fills its slot with -1 so later indices stay aligned.
                tintValues.add(tintSource == null ? -1 : tintSource.colorInWorld(disguise, level, pos));
            }
        }
    }
}
