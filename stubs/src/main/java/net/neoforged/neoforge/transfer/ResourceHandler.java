// Stand-in for NeoForge's ResourceHandler, holding only what this mod calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Numbered places holding an amount of one resource each (items, fluids). Insertion and
 * extraction happen inside a transaction and are undone unless it commits.
 */
public interface ResourceHandler<T> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Puts up to {@code amount} in; returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Takes up to {@code amount} out; returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts into any places, in order. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        int done = 0;
        for (int i = 0; i < size() && done < amount; i++) done += insert(i, resource, amount - done, transaction);
        return done;
    }

    /** Extracts from any places, in order. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        int done = 0;
        for (int i = 0; i < size() && done < amount; i++) done += extract(i, resource, amount - done, transaction);
        return done;
    }
}
