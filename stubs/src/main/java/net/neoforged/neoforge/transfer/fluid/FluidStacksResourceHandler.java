// Stand-in for NeoForge's FluidStacksResourceHandler, holding only what this mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.StacksResourceHandler;

/** Tanks over a list of fluid stacks, each holding up to the same capacity. */
public class FluidStacksResourceHandler extends StacksResourceHandler<FluidStack, FluidResource> {
    private final int capacity;

    public FluidStacksResourceHandler(int size, int capacity) {
        super(size, FluidStack.EMPTY, FluidStack.OPTIONAL_CODEC);
        this.capacity = capacity;
    }

    @Override
    protected FluidResource resourceOf(FluidStack stack) {
        return FluidResource.of(stack.getFluid());
    }

    @Override
    protected int amountOf(FluidStack stack) {
        return stack.getAmount();
    }

    @Override
    protected FluidStack stackOf(FluidResource resource, int amount) {
        return resource.isEmpty() || amount <= 0 ? FluidStack.EMPTY : new FluidStack(resource.getFluid(), amount);
    }

    @Override
    protected boolean isEmpty(FluidResource resource) {
        return resource.isEmpty();
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return capacity;
    }
}
