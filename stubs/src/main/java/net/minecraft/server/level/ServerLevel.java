// Stand-in for the game's ServerLevel, holding only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A level on the server: it ticks and holds the players. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    /** Where players spawn, and where a player with nowhere else to go is sent. */
    public RespawnData getRespawnData() {
        return new RespawnData(new BlockPos(0, 64, 0));
    }

    /** The level's spawn point. */
    public record RespawnData(BlockPos pos) {
    }

    /** One game tick: time passes and block entities tick. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
        for (ServerPlayer player : List.copyOf(players)) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        server.blockUpdated(this, pos);
    }

    @Override
    public void blockEntityChanged(BlockPos pos) {
    }

    /** Particles are shown to players by the renderer; the stand-in sends none. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return count;
    }
}
