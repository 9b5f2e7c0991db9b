// Stand-in for NeoForge's IPayloadContext, holding only what this mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the player of the receiving side's connection. */
public interface IPayloadContext {
    Player player();

    default void enqueueWork(Runnable work) {
        work.run();
    }
}
