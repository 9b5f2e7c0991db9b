// Stand-in for the game's ClientLevel: the client's copy of the server's level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** A level on the client: blocks and block entities as the server sent them, and the client's players. */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private static final Holder<Biome> PLAINS = Holder.direct(Biome.PLAINS);
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    /** The particles and local sounds asked for since this tick began: none is drawn or played, but what was asked is kept. */
    public final List<ParticleOptions> particles = new ArrayList<>();
    public final List<SoundEvent> sounds = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    @Override
    public List<? extends Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** One client tick: the server's time, then the block entities' client tickers. */
    public void tick(long serverGameTime) {
        gameTime = serverGameTime;
        particles.clear();
        sounds.clear();
        tickBlockEntities();
    }

    /** Leaving the world unloads it: its block entities are removed. */
    public void unload() {
        blockEntities.values().forEach(net.minecraft.world.level.block.entity.BlockEntity::setRemoved);
    }

    /** The non-air blocks, for the level renderer. */
    public List<BlockPos> blockPositions() {
        return blocks.keySet().stream().map(BlockPos::of).toList();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return PLAINS;
    }

    public CardinalLighting cardinalLighting() {
        return CardinalLighting.DEFAULT;
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    /** A sound heard only on this client. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        sounds.add(sound);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(particle);
    }
}
