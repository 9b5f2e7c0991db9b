package com.evbenor.alchyx.machine;

import net.minecraft.resources.Identifier;

/**
 * Compiled, immutable description of a data-driven machine. Its counterpart
 * {@link MachineRecipe} declares content against these capabilities.
 */
public record MachineSpec(
        Identifier pattern,
        Identifier recipeType,
        int itemInputs,
        int itemOutputs,
        int fluidInputs,
        int fluidOutputs,
        int tankCapacity,
        int energyCapacity,
        int energyInput
) {
    public MachineSpec {
        // Caps each side at 9 slots and 2 tanks, and raises negative counts to 0. Tank capacity is
        // at least 1. Energy values are at least 0, so a non-positive capacity turns the energy
        // bar off.
        itemInputs = Math.clamp(itemInputs, 0, 9);
        itemOutputs = Math.clamp(itemOutputs, 0, 9);
        fluidInputs = Math.clamp(fluidInputs, 0, 2);
        fluidOutputs = Math.clamp(fluidOutputs, 0, 2);
        tankCapacity = Math.max(1, tankCapacity);
        energyCapacity = Math.max(0, energyCapacity);
        energyInput = Math.max(0, energyInput);
    }

    /** Total machine slots (inputs first, outputs after). */
    public int itemSlots() {
        return itemInputs + itemOutputs;
    }

    /** Total fluid tanks (inputs first, outputs after). */
    public int tanks() {
        return fluidInputs + fluidOutputs;
    }

    /** Whether the machine uses the energy buffer at all. */
    public boolean usesEnergy() {
        // Zero capacity also makes MachineLayout report energyX as -1.
        return energyCapacity > 0;
    }
}
