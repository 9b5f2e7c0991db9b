// Stand-in for the game's ServerGamePacketListenerImpl, holding only what this mod calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

/** The server's side of a playing player's connection. */
public class ServerGamePacketListenerImpl {
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
