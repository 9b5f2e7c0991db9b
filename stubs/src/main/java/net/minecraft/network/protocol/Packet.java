// Stand-in for the game's Packet, holding only what this mod calls.
package net.minecraft.network.protocol;

/** A packet for a listener of type T. */
public interface Packet<T> {
}
