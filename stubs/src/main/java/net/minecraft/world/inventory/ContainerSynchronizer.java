// Stand-in for the game's ContainerSynchronizer: how a server menu's changes reach the client's copy.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Receives what {@link AbstractContainerMenu#broadcastChanges} finds changed. */
public interface ContainerSynchronizer {
    /** A slot's new contents (a copy). */
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    /** A data slot's new value, cut to a short as the game sends it. */
    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
