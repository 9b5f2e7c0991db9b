// Stand-in for NeoForge's ServerLifecycleHooks, holding only what this mod calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/** Knows the running server, for code that has no level or player at hand. */
public final class ServerLifecycleHooks {
    private static @Nullable MinecraftServer current;

    private ServerLifecycleHooks() {
    }

    public static @Nullable MinecraftServer getCurrentServer() {
        return current;
    }

    /** The server sets itself as it starts and clears itself once stopped. */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        current = server;
    }
}
