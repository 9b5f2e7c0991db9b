// Stand-in for the game's Connection, holding only what this mod calls.
package net.minecraft.network;

/**
 * A player's link to the server: in memory for the integrated server's own client (the same
 * game), or over the network for a client on another machine.
 */
public class Connection {
    private final boolean memory;

    public Connection(boolean memory) {
        this.memory = memory;
    }

    public boolean isMemoryConnection() {
        return memory;
    }
}
