package com.evbenor.alchyx.mixin;

import com.evbenor.alchyx.rift.RiftMark;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets furnace smelting carry a rift's mark: the recipe result is passed through
 * {@link RiftMark#cooked} against the input stack, both when the furnace checks whether it can burn
 * and when it actually burns.
 *
 * <p>Both injectors are {@code require = 0}: a missing target costs the rifted furnace convenience,
 * never the mixin stage.
 */
@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class FurnaceRiftMixin {

    /** Grades the result {@code canBurn} checks against by the first slot's stack. */
    @ModifyVariable(method = "canBurn", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private static ItemStack alchyx$riftedFits(ItemStack result, NonNullList<ItemStack> items) {
        // Slot 0 is the furnace input; an empty list leaves the result unchanged rather than
        // reading past its end.
        return items.isEmpty() ? result : RiftMark.cooked(items.get(0), result);
    }

    /** Carries the mark onto what actually lands in the slot. */
    @ModifyVariable(method = "burn", at = @At("HEAD"), argsOnly = true, ordinal = 1, require = 0)
    private static ItemStack alchyx$riftedResult(ItemStack result, NonNullList<ItemStack> items, ItemStack input) {
        // Here the input stack arrives as its own argument, so no list lookup or empty check is
        // needed.
        return RiftMark.cooked(input, result);
    }
}
