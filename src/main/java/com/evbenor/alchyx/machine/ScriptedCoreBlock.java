package com.evbenor.alchyx.machine;

import com.evbenor.alchyx.block.FacingCoreBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Multiblock core part that hands out a {@link ScriptedCoreBlockEntity}, with a
 * front face inherited from {@link FacingCoreBlock}.
 */
public class ScriptedCoreBlock extends FacingCoreBlock {
    private final MachineSpec spec;

    public ScriptedCoreBlock(BlockBehaviour.Properties properties, MachineSpec spec) {
        super(properties);
        // The spec is fixed per block instance, so each machine kind needs its own block.
        this.spec = spec;
    }

    public MachineSpec spec() {
        return spec;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // No spec is passed to the block entity here.
        return new ScriptedCoreBlockEntity(pos, state);
    }
}
