// Stand-in for the game's Slot, holding only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, at (x, y) in the screen, showing one slot of a container. */
public class Slot {
    /** The container; null for slots that override every access (handler-backed slots). */
    public final Container container;
    private final int slot;
    /** The slot's index in its menu, set by addSlot. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** The stack itself: changes to it are changes to the slot (followed by {@link #setChanged}). */
    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    /** A change a player made, such as a shift-click. */
    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public void setChanged() {
        container.setChanged();
    }
}
