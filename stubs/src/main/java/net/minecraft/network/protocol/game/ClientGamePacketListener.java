// Stand-in for the game's ClientGamePacketListener, holding only what this mod calls.
package net.minecraft.network.protocol.game;

/** The client's side of the game connection. */
public interface ClientGamePacketListener {
}
