/*
 * Declares the JSON shape of a machine recipe and decodes it with codecs. Every list defaults to
 * empty, time defaults to 100 and energy to 0, and items and fluids resolve through the built-in
 * registries. Nested records hold one item input with its count, one item output with its count
 * and chance, and one fluid amount.
 */
package com.evbenor.alchyx.machine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

/**
 * A recipe for a data-driven machine, loaded from
 * {@code data/<ns>/machine_recipe/<id>.json}.
 */
public record MachineRecipe(
        Identifier machine,
        List<ItemInput> inputs,
        List<FluidAmount> fluidInputs,
        List<ItemOutput> outputs,
        List<FluidAmount> fluidOutputs,
        int time,
        int energy
) {
    /**
     * Only machine is required, so {"machine":"ns:x"} decodes to a recipe with no content, time
     * 100 and energy 0. A time of zero or less, or a negative energy, fails decoding.
     */
    public static final Codec<MachineRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Identifier.CODEC.fieldOf("machine").forGetter(MachineRecipe::machine),
            ItemInput.CODEC.listOf().optionalFieldOf("inputs", List.of()).forGetter(MachineRecipe::inputs),
            FluidAmount.CODEC.listOf().optionalFieldOf("fluid_inputs", List.of()).forGetter(MachineRecipe::fluidInputs),
            ItemOutput.CODEC.listOf().optionalFieldOf("outputs", List.of()).forGetter(MachineRecipe::outputs),
            FluidAmount.CODEC.listOf().optionalFieldOf("fluid_outputs", List.of()).forGetter(MachineRecipe::fluidOutputs),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("time", 100).forGetter(MachineRecipe::time),
            ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("energy", 0).forGetter(MachineRecipe::energy)
    ).apply(inst, MachineRecipe::new));

    /** One item ingredient with its required count. */
    public record ItemInput(Ingredient ingredient, int count) {
        /**
         * The ingredient is read from the "item" key. Count must be positive and defaults to 1.
         */
        public static final Codec<ItemInput> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Ingredient.CODEC.fieldOf("item").forGetter(ItemInput::ingredient),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(ItemInput::count)
        ).apply(inst, ItemInput::new));

        /** Whether this ingredient accepts {@code stack} for its full {@link #count}. */
        public boolean test(ItemStack stack) {
            // The empty check runs first, so empty stacks never reach the ingredient. A matching
            // stack of 3 fails an input that needs count 4.
            return !stack.isEmpty() && stack.getCount() >= count && ingredient.test(stack);
        }
    }

    /** One item output with its chance. */
    public record ItemOutput(Item item, int count, float chance) {
        /**
         * Chance must lie in [0, 1] and defaults to 1. An item id missing from the registry fails
         * decoding.
         */
        public static final Codec<ItemOutput> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ItemOutput::item),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(ItemOutput::count),
                Codec.floatRange(0f, 1f).optionalFieldOf("chance", 1f).forGetter(ItemOutput::chance)
        ).apply(inst, ItemOutput::new));

        public ItemStack toStack() {
            // Always builds the full count; chance is not consulted here.
            return new ItemStack(item, count);
        }
    }

    /** A fluid amount in millibuckets. */
    public record FluidAmount(Fluid fluid, int amount) {
        /**
         * Amount is required and must be positive; there is no default.
         */
        public static final Codec<FluidAmount> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(FluidAmount::fluid),
                ExtraCodecs.POSITIVE_INT.fieldOf("amount").forGetter(FluidAmount::amount)
        ).apply(inst, FluidAmount::new));
    }
}
