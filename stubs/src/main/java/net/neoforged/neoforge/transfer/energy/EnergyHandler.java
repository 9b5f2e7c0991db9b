// Stand-in for NeoForge's EnergyHandler, holding only what this mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Stored energy (FE) that can be inserted and extracted inside a transaction. */
public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    /** Returns how much went in. */
    int insert(int amount, TransactionContext transaction);

    /** Returns how much came out. */
    int extract(int amount, TransactionContext transaction);
}
