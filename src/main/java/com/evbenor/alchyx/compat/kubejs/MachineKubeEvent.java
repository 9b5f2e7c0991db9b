/*
 * Event object handed to scripts for a machine core; it holds the block entity and exposes its
 * level, position, the entity itself and the block's registry id.
 */
package com.evbenor.alchyx.compat.kubejs;

import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import dev.latvian.mods.kubejs.level.KubeLevelEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class MachineKubeEvent implements KubeLevelEvent {
    private final ScriptedCoreBlockEntity machine;

    public MachineKubeEvent(ScriptedCoreBlockEntity machine) {
        this.machine = machine;
    }

    @Override
    public Level getLevel() {
        return machine.getLevel();
    }

    public BlockPos getPos() {
        return machine.getBlockPos();
    }

    public ScriptedCoreBlockEntity getMachine() {
        return machine;
    }

    /**
     * Computed on each call from the current block state, so it matches the id the events are
     * targeted by.
     */
    public Identifier getBlock() {
        return BuiltInRegistries.BLOCK.getKey(machine.getBlockState().getBlock());
    }
}
