// Stand-in for NeoForge's ItemStacksResourceHandler, holding only what this mod calls.
package net.neoforged.neoforge.transfer.item;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.StacksResourceHandler;

/** Item slots over a list of stacks; a slot holds up to the item's stack size. */
public class ItemStacksResourceHandler extends StacksResourceHandler<ItemStack, ItemResource> {
    public ItemStacksResourceHandler(int size) {
        super(size, ItemStack.EMPTY, ItemStack.OPTIONAL_CODEC);
    }

    @Override
    protected ItemResource resourceOf(ItemStack stack) {
        return ItemResource.of(stack);
    }

    @Override
    protected int amountOf(ItemStack stack) {
        return stack.getCount();
    }

    @Override
    protected ItemStack stackOf(ItemResource resource, int amount) {
        return resource.toStack(amount);
    }

    @Override
    protected boolean isEmpty(ItemResource resource) {
        return resource.isEmpty();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? 99 : resource.getMaxStackSize();
    }

    /** Copies of the slots' stacks. */
    public List<ItemStack> copyToList() {
        return stacks.stream().map(ItemStack::copy).toList();
    }
}
