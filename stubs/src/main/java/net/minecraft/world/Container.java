// Stand-in for the game's Container, holding only what this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots, such as a player's inventory. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default int getMaxStackSize() {
        return 99;
    }
}
