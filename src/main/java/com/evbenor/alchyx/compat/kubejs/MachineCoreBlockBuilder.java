/*
 * Builds machine-core blocks from a script. Each setter stores one value and returns the builder
 * for chaining, and createObject packs the values into a MachineSpec handed to a new
 * ScriptedCoreBlock. Values a script never sets keep their field defaults, and a missing pattern
 * or recipe type falls back to the block's own id.
 */
package com.evbenor.alchyx.compat.kubejs;

import com.evbenor.alchyx.machine.MachineSpec;
import com.evbenor.alchyx.machine.ScriptedCoreBlock;

import dev.latvian.mods.kubejs.block.custom.CardinalBlockBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

public class MachineCoreBlockBuilder extends CardinalBlockBuilder {
    private @Nullable Identifier pattern;
    private @Nullable Identifier recipeType;
    private int itemInputs = 1;
    private int itemOutputs = 1;
    private int fluidInputs = 0;
    private int fluidOutputs = 0;
    /**
     * Defaults are one item input and one item output, no fluid slots, an 8000 mB tank and an
     * energy capacity and input rate of 0.
     */
    private int tankCapacity = 8000;
    private int energyCapacity = 0;
    private int energyInput = 0;

    public MachineCoreBlockBuilder(Identifier id) {
        super(id);
    }

    public MachineCoreBlockBuilder pattern(Identifier pattern) {
        this.pattern = pattern;
        return this;
    }

    public MachineCoreBlockBuilder recipeType(Identifier recipeType) {
        this.recipeType = recipeType;
        return this;
    }

    public MachineCoreBlockBuilder itemInputs(int n) {
        this.itemInputs = n;
        return this;
    }

    public MachineCoreBlockBuilder itemOutputs(int n) {
        this.itemOutputs = n;
        return this;
    }

    public MachineCoreBlockBuilder fluidInputs(int n) {
        this.fluidInputs = n;
        return this;
    }

    public MachineCoreBlockBuilder fluidOutputs(int n) {
        this.fluidOutputs = n;
        return this;
    }

    public MachineCoreBlockBuilder tankCapacity(int milliBuckets) {
        this.tankCapacity = milliBuckets;
        return this;
    }

    // default input rate is a tenth of the capacity, at least 1 per tick
    public MachineCoreBlockBuilder energy(int capacity) {
        // For example, energy(1000) gives 100 per tick, while energy(5) gives 5 / 10 = 0 in
        // integer division, which is raised to 1.
        return energy(capacity, Math.max(1, capacity / 10));
    }

    public MachineCoreBlockBuilder energy(int capacity, int maxInputPerTick) {
        this.energyCapacity = capacity;
        this.energyInput = maxInputPerTick;
        return this;
    }

    @Override
    public Block createObject() {
        // The argument order must match the MachineSpec constructor: the two ids, the four slot
        // counts, then tank capacity, energy capacity and input rate.
        var spec = new MachineSpec(pattern != null ? pattern : id, recipeType != null ? recipeType : id,
                itemInputs, itemOutputs, fluidInputs, fluidOutputs, tankCapacity, energyCapacity, energyInput);
        return new ScriptedCoreBlock(createProperties(), spec);
    }
}
