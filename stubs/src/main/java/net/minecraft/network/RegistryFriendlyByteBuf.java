// Stand-in for the game: holds only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer game payloads travel in. The stand-in's registries are global, so it carries none. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
