// Stand-in for the game's Level: blocks, block entities and entities of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jspecify.annotations.Nullable;

/** One dimension: block states by position (air where unset), block entities and entities. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    protected long gameTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public HolderLookup.Provider registryAccess() {
        return HolderLookup.Provider.BUILT_IN;
    }

    /**
     * Always null in this stub, even on a level made with clientSide false, whereas the game's
     * server level returns its server.
     */
    public @Nullable MinecraftServer getServer() {
        return null;
    }

    /** Every chunk is loaded here: blocks are kept by position, air where unset. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    /** Puts a block there: the old block entity is told and removed, a new one is made and loaded. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockEntity oldEntity = getBlockEntity(pos);
        boolean keepEntity = oldEntity != null && old.getBlock() == state.getBlock();
        if (oldEntity != null && !keepEntity) oldEntity.preRemoveSideEffects(pos, old);
        if (state.isAir()) blocks.remove(pos.asLong());
        else blocks.put(pos.asLong(), state);
        if (oldEntity != null && !keepEntity) {
            blockEntities.remove(pos.asLong());
            oldEntity.setRemoved();
        }
        if (keepEntity) {
            oldEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity fresh = entityBlock.newBlockEntity(pos, state);
            if (fresh != null) setBlockEntity(fresh);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        // Only the NeoForge event is posted. Unlike the game, no neighbouring block is told of the
        // change and no shapes are updated, whatever the flags say.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && !clientSide) {
            NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, state));
        }
        return true;
    }

    /** Adds a block entity at its position and loads it. */
    public void setBlockEntity(BlockEntity entity) {
        BlockEntity old = blockEntities.put(entity.getBlockPos().asLong(), entity);
        if (old != null && old != entity) old.setRemoved();
        entity.setLevel(this);
        entity.clearRemoved();
        entity.onLoad();
    }

    /**
     * Always leaves air and ignores movedByPiston, where the game puts back the fluid left at the
     * position, such as the water of a waterlogged block.
     */
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Breaks a block, dropping its item through {@link Block#dropResources}. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker);
        // Leaves air, whereas the game leaves the fluid that was in the block.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Runs each block entity's ticker, as the chunk does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity entity : List.copyOf(blockEntities.values())) {
            if (entity.isRemoved() || !(entity.getBlockState().getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, entity.getBlockState(), entity.getType());
            if (ticker != null) ticker.tick(this, entity.getBlockPos(), entity.getBlockState(), entity);
        }
    }

    public void blockEntityChanged(BlockPos pos) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    public boolean addFreshEntity(Entity entity) {
        // Always accepted, with no check for an entity already added, whereas the game's server
        // level can refuse an entity.
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Tests only each entity's position point, whereas the game picks entities whose
            // bounding box meets the area, so an entity that only overlaps the area is missed
            // here.
            if (type.isInstance(entity) && !entity.isRemoved() && area.contains(entity.position())) found.add(type.cast(entity));
        }
        return found;
    }

    public abstract List<? extends Player> players();

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    /** What the block at {@code pos} offers through a capability: its block's providers, then its block entity's. */
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Capabilities are looked up afresh on each query, so there is no cache to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public String toString() {
        return (clientSide ? "ClientLevel" : "ServerLevel") + "[" + dimension.location() + "]";
    }
}
