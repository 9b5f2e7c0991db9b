// Stand-in for the game's IntegratedServer: the single-player server, run beside its client.
package net.minecraft.client.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server of a single-player game. Its client ticks (and draws a frame) after each of its ticks. */
public class IntegratedServer extends MinecraftServer {
    private final List<Path> packs;
    private final Minecraft minecraft;

    public IntegratedServer(List<Path> packs, Minecraft minecraft) {
        super(packs);
        this.packs = List.copyOf(packs);
        this.minecraft = minecraft;
    }

    /** The pack folders; their assets are the client's resource packs too. */
    public List<Path> packs() {
        return packs;
    }

    @Override
    public void tick() {
        super.tick();
        // As each player's tick does, open menus send what changed to the client's copy.
        for (ServerPlayer player : getPlayerList().getPlayers()) {
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        }
        minecraft.tick();
    }
}
