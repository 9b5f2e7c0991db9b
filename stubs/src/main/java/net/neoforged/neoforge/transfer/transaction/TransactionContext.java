// Stand-in for NeoForge's TransactionContext, holding only what this mod calls.
package net.neoforged.neoforge.transfer.transaction;

/** An open transaction, as handlers see it. */
public interface TransactionContext {
    /**
     * Records a participant's state before its first change in this transaction: {@code undo}
     * restores it if the transaction closes without committing, {@code afterCommit} runs after a
     * commit (e.g. change notifications). Later calls with an equal key are ignored.
     */
    void onFirstChange(Object key, Runnable undo, Runnable afterCommit);
}
