// Stand-in for NeoForge's OnDatapackSyncEvent, holding only what this mod calls.
package net.neoforged.neoforge.event;

import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

import org.jspecify.annotations.Nullable;

/** Posted when a player joins (that player) or after a reload (every player). */
public class OnDatapackSyncEvent extends Event {
    private final PlayerList players;
    private final @Nullable ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList players, @Nullable ServerPlayer player) {
        this.players = players;
        this.player = player;
    }

    public @Nullable ServerPlayer getPlayer() {
        return player;
    }

    public Stream<ServerPlayer> getRelevantPlayers() {
        return player != null ? Stream.of(player) : players.getPlayers().stream();
    }
}
