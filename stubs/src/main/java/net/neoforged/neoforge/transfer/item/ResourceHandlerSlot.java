// Stand-in for NeoForge's ResourceHandlerSlot, holding only what this mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;

/**
 * A menu slot showing one place of an item handler. Menus edit the stack {@link #getItem}
 * returns and then call {@link #setChanged}, which writes the edit back through the modifier.
 */
public class ResourceHandlerSlot extends Slot {
    private final ResourceHandler<ItemResource> handler;
    private final Modifier modifier;
    private final int index;
    private ItemStack shown = ItemStack.EMPTY;

    public ResourceHandlerSlot(ResourceHandler<ItemResource> handler, Modifier modifier, int index, int x, int y) {
        super(null, index, x, y);
        this.handler = handler;
        this.modifier = modifier;
        this.index = index;
    }

    /** The handler's contents as a stack; the same stack while the handler has not changed. */
    @Override
    public ItemStack getItem() {
        if (!holds(shown)) shown = handler.getResource(index).toStack(handler.getAmountAsInt(index));
        return shown;
    }

    @Override
    public void set(ItemStack stack) {
        shown = stack;
        modifier.set(index, ItemResource.of(stack), stack.getCount());
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return handler.isValid(index, ItemResource.of(stack));
    }

    @Override
    public int getMaxStackSize() {
        return (int) handler.getCapacityAsLong(index, ItemResource.EMPTY);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return (int) Math.min(handler.getCapacityAsLong(index, ItemResource.of(stack)), stack.getMaxStackSize());
    }

    /** Writes back an edit made to the shown stack. */
    @Override
    public void setChanged() {
        if (!holds(shown)) modifier.set(index, ItemResource.of(shown), shown.getCount());
    }

    private boolean holds(ItemStack stack) {
        return ItemResource.of(stack).equals(handler.getResource(index)) && stack.getCount() == handler.getAmountAsInt(index);
    }

    /** Sets a place of the handler directly. */
    @FunctionalInterface
    public interface Modifier {
        void set(int index, ItemResource resource, int amount);
    }
}
