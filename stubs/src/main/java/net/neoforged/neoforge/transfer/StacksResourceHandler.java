// Stand-in for NeoForge: the shared part of its stack-list handlers (items, fluids), as this mod uses them.
package net.neoforged.neoforge.transfer;

import com.mojang.serialization.Codec;

import net.minecraft.core.NonNullList;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A handler over a list of stacks {@code S} of resources {@code T}. Transactional changes are
 * journaled per index and notified through {@link #onContentsChanged} on commit; {@link #set}
 * notifies at once.
 */
public abstract class StacksResourceHandler<S, T> implements ResourceHandler<T> {
    protected NonNullList<S> stacks;
    private final S empty;
    private final Codec<S> codec;

    protected StacksResourceHandler(int size, S empty, Codec<S> codec) {
        this.stacks = NonNullList.withSize(size, empty);
        this.empty = empty;
        this.codec = codec;
    }

    protected abstract T resourceOf(S stack);

    protected abstract int amountOf(S stack);

    /** A stack of the resource; the empty stack for an empty resource or amount. */
    protected abstract S stackOf(T resource, int amount);

    protected abstract boolean isEmpty(T resource);

    protected void onContentsChanged(int index, S previousContents) {
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public T getResource(int index) {
        return resourceOf(stacks.get(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return amountOf(stacks.get(index));
    }

    @Override
    public boolean isValid(int index, T resource) {
        return true;
    }

    /** Sets a place directly (no validity check, no transaction). */
    public void set(int index, T resource, int amount) {
        S previous = stacks.get(index);
        stacks.set(index, stackOf(resource, amount));
        onContentsChanged(index, previous);
    }

    public void setStacks(NonNullList<S> stacks) {
        this.stacks = stacks;
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        if (isEmpty(resource) || amount <= 0 || !isValid(index, resource)) return 0;
        S current = stacks.get(index);
        int held = amountOf(current);
        if (held > 0 && !resourceOf(current).equals(resource)) return 0;
        int moved = (int) Math.min(amount, getCapacityAsLong(index, resource) - held);
        if (moved <= 0) return 0;
        journal(index, transaction);
        stacks.set(index, stackOf(resource, held + moved));
        return moved;
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        S current = stacks.get(index);
        int held = amountOf(current);
        if (isEmpty(resource) || amount <= 0 || held <= 0 || !resourceOf(current).equals(resource)) return 0;
        int moved = Math.min(amount, held);
        journal(index, transaction);
        stacks.set(index, stackOf(resource, held - moved));
        return moved;
    }

    private void journal(int index, TransactionContext transaction) {
        NonNullList<S> list = stacks;
        S before = list.get(index);
        transaction.onFirstChange(new Place(this, index), () -> list.set(index, before), () -> {
            if (list.get(index) != before) onContentsChanged(index, before);
        });
    }

    /** Saves the places as a list, empty ones as {}. */
    public void serialize(ValueOutput output) {
        output.store("stacks", codec.listOf(), stacks);
    }

    /** Loads the saved places; the list takes the saved size. */
    public void deserialize(ValueInput input) {
        input.read("stacks", codec.listOf()).ifPresent(saved -> {
            NonNullList<S> loaded = NonNullList.withSize(saved.size(), empty);
            for (int i = 0; i < saved.size(); i++) loaded.set(i, saved.get(i));
            setStacks(loaded);
        });
    }

    private record Place(Object handler, int index) {
    }
}
