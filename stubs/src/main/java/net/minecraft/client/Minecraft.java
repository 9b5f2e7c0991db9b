// Stand-in for the game's Minecraft: the client of the single-player model.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

/** The client: its level, while a world is joined. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public @Nullable ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
