// Stand-in for the game's ItemStackTemplate, holding only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentPatch;

/** An immutable recipe for a stack: an item and its components. */
public record ItemStackTemplate(Item item, DataComponentPatch components) {
    public ItemStackTemplate(Item item) {
        this(item, DataComponentPatch.EMPTY);
    }

    /** A fresh stack of one. */
    public ItemStack create() {
        return new ItemStack(item, 1, components);
    }
}
