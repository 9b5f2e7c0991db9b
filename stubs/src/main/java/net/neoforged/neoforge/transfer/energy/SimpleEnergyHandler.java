// Stand-in for NeoForge's SimpleEnergyHandler, holding only what this mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** A battery with a capacity and per-call insert and extract limits. */
public class SimpleEnergyHandler implements EnergyHandler {
    private final int capacity;
    private final int maxInsert;
    private final int maxExtract;
    private int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    @Override
    public long getAmountAsLong() {
        return energy;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    /** Sets the stored energy directly. */
    public void set(int amount) {
        this.energy = amount;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int moved = Math.max(0, Math.min(amount, Math.min(maxInsert, capacity - energy)));
        if (moved > 0) change(energy + moved, transaction);
        return moved;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int moved = Math.max(0, Math.min(amount, Math.min(maxExtract, energy)));
        if (moved > 0) change(energy - moved, transaction);
        return moved;
    }

    private void change(int amount, TransactionContext transaction) {
        int before = energy;
        // Only the amount before the first change is saved for rollback, and the after-commit
        // action is empty, so this stub calls nothing when a change commits, whereas NeoForge's
        // handler notifies on a root commit.
        transaction.onFirstChange(this, () -> energy = before, () -> { });
        energy = amount;
    }

    public void serialize(ValueOutput output) {
        output.putInt("energy", energy);
    }

    public void deserialize(ValueInput input) {
        energy = input.getIntOr("energy", 0);
    }
}
