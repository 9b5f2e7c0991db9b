// Stand-in for NeoForge's Transaction, holding only what this mod calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A root transaction. Changes apply at once; closing without {@link #commit} undoes them in
 * reverse order, committing runs the participants' after-commit actions.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> OPEN = new ThreadLocal<>();
    private final Set<Object> keys = new HashSet<>();
    private final List<Runnable> undo = new ArrayList<>();
    private final List<Runnable> afterCommit = new ArrayList<>();
    private boolean closed;

    private Transaction() {
    }

    public static Transaction openRoot() {
        if (OPEN.get() != null) throw new IllegalStateException("A root transaction is already open on this thread");
        Transaction transaction = new Transaction();
        OPEN.set(transaction);
        return transaction;
    }

    @Override
    public void onFirstChange(Object key, Runnable undo, Runnable afterCommit) {
        if (closed) throw new IllegalStateException("Transaction is closed");
        if (keys.add(key)) {
            this.undo.add(undo);
            this.afterCommit.add(afterCommit);
        }
    }

    public void commit() {
        if (closed) throw new IllegalStateException("Transaction is closed");
        closed = true;
        OPEN.remove();
        afterCommit.forEach(Runnable::run);
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        OPEN.remove();
        for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
    }
}
