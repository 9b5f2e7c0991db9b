// Stand-in for NeoForge's ItemResource, holding only what this mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** An item with its components, without a count; equal when both match. */
public final class ItemResource {
    public static final ItemResource EMPTY = new ItemResource(Items.AIR, DataComponentPatch.EMPTY);
    private final Item item;
    private final DataComponentPatch components;

    private ItemResource(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.getItem(), stack.getComponentsPatch());
    }

    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    /**
     * This stub reads only the item's default stack size and ignores any stack-size component in
     * the patch, whereas NeoForge's ItemResource takes its components into account.
     */
    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    public ItemStack toStack(int count) {
        return isEmpty() || count <= 0 ? ItemStack.EMPTY : new ItemStack(item, count, components);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource other && item == other.item && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return 31 * item.hashCode() + components.hashCode();
    }

    @Override
    public String toString() {
        return item + (components.isEmpty() ? "" : " " + components);
    }
}
