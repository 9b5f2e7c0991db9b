package com.evbenor.alchyx.multiblock;

import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Knows where the cores are and roughly how far they reach — by dimension and by chunk — so that a
 * block change can be routed to the cores that may care without scanning for them.
 *
 * <p>Pattern ids are stored beside the position so the neighbour path never loads a block entity.
 */
public final class CoreTracker {
    private CoreTracker() {}

    /** Core position → pattern id, by dimension. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Identifier>> CORES = new HashMap<>();
    /** Every tracked core, grouped by its chunk, by dimension. */
    private static final Map<ResourceKey<Level>, Long2ObjectMap<List<BlockPos>>> BY_CHUNK = new HashMap<>();
    /** A long key for a chunk: both coordinates are masked to 32 bits so a negative x cannot spill into z's half. */
    private static long chunkKey(int cx, int cz) {
        // chunkKey(-1, 2) is 0x00000002FFFFFFFF; without the low mask, -1 would widen to all ones
        // and overwrite z's half.
        return (cx & 0xffffffffL) | ((cz & 0xffffffffL) << 32);
    }

    /**
     * Spatial watchers — core position → reach in blocks — for cores that notice changes near them
     * rather than in their own structure. Dimension → position → reach, like {@link #CORES}.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> WATCH = new HashMap<>();
    /** The widest reach any watcher asked for — searches must look this far even when no pattern does. */
    private static int widestWatch = 0;

    /** Starts tracking a core; a core already tracked only has its pattern id replaced. */
    public static void add(Level level, BlockPos core, Identifier patternId) {
        // Keys must not change after insertion, so a mutable position passed in is copied first.
        BlockPos immutable = core.immutable();
        Identifier previous = CORES
                .computeIfAbsent(level.dimension(), d -> new HashMap<>())
                .put(immutable, patternId);
        // Only a new core joins its chunk pool; replacing a pattern id must not add it twice.
        if (previous == null) {
            // The shift floors toward negative infinity, so x = -1 lands in chunk -1, not 0.
            BY_CHUNK.computeIfAbsent(level.dimension(), d -> new Long2ObjectOpenHashMap<>())
                    .computeIfAbsent(chunkKey(immutable.getX() >> 4, immutable.getZ() >> 4), k -> new ArrayList<>(2))
                    .add(immutable);
        }
    }

    public static void watch(Level level, BlockPos core, int reach) {
        // A non-positive reach is ignored and leaves any earlier watch for this core in place.
        if (reach <= 0) return;
        WATCH.computeIfAbsent(level.dimension(), d -> new HashMap<>()).put(core.immutable(), reach);
        // The widest reach only grows; removing a watcher never narrows the search until clear.
        widestWatch = Math.max(widestWatch, reach);
    }

    public static void remove(Level level, BlockPos core) {
        Map<BlockPos, Integer> reached = WATCH.get(level.dimension());
        // The watch is dropped even when the position was never tracked as a core.
        if (reached != null) reached.remove(core);
        Map<BlockPos, Identifier> cores = CORES.get(level.dimension());
        if (cores == null || cores.remove(core) == null) return;
        // Only a core that was tracked leaves a chunk pool behind it.
        Long2ObjectMap<List<BlockPos>> byChunk = BY_CHUNK.get(level.dimension());
        if (byChunk == null) return;
        long key = chunkKey(core.getX() >> 4, core.getZ() >> 4);
        List<BlockPos> pool = byChunk.get(key);
        if (pool == null) return;
        pool.remove(core);
        // Empty pools are removed so the search finds nothing stored for their chunks.
        if (pool.isEmpty()) byChunk.remove(key);
    }

    /**
     * Every tracked core whose structure may contain {@code pos}, whether or not it is formed, plus every
     * watcher whose reach covers {@code pos}.
     */
    public static List<BlockPos> matricesNear(Level level, BlockPos pos) {
        Map<BlockPos, Identifier> cores = CORES.get(level.dimension());
        if (cores == null || cores.isEmpty()) return List.of();
        Long2ObjectMap<List<BlockPos>> byChunk = BY_CHUNK.get(level.dimension());
        if (byChunk == null) return List.of();
        Map<BlockPos, Integer> reached = WATCH.get(level.dimension());
        // An emptied watch map counts as none, so the search width falls back to patterns alone.
        if (reached != null && reached.isEmpty()) reached = null;

        // A core can only contain a position within the widest pattern's reach, and a watcher only
        // within the widest watch — so only the chunks within those bounds are searched.
        int reach = reached == null
                ? MultiblockPatterns.maxReachChunks()
                : Math.max(MultiblockPatterns.maxReachChunks(), (widestWatch + 15) >> 4);
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        List<BlockPos> near = null;
        // A reach of r searches (2r + 1)² chunks; r = 2 means 25 lookups per call.
        for (int x = cx - reach; x <= cx + reach; x++) {
            for (int z = cz - reach; z <= cz + reach; z++) {
                List<BlockPos> pool = byChunk.get(chunkKey(x, z));
                if (pool == null) continue;
                for (BlockPos core : pool) {
                    // A pattern id with no registered pattern leaves only the watch test.
                    MultiblockPattern pattern = MultiblockPatterns.get(cores.get(core));
                    if ((pattern != null && pattern.isWithinStructure(core, pos)) || watches(reached, core, pos)) {
                        if (near == null) near = new ArrayList<>(2);
                        near.add(core);
                    }
                }
            }
        }
        return near == null ? List.of() : near;
    }

    /** Reach is measured horizontally, within one block up or down of the core. */
    private static boolean watches(@Nullable Map<BlockPos, Integer> reached, BlockPos core, BlockPos pos) {
        if (reached == null) return false;
        Integer reach = reached.get(core);
        return reach != null
                && Math.abs(pos.getX() - core.getX()) <= reach
                && Math.abs(pos.getZ() - core.getZ()) <= reach
                && Math.abs(pos.getY() - core.getY()) <= 1;
    }

    /**
     * The formed core whose structure actually contains {@code pos} — this does consult the block
     * entity, unlike {@link #matricesNear}.
     */
    public static @Nullable MultiblockCoreBlockEntity formedCoreAt(Level level, BlockPos pos) {
        for (BlockPos candidate : matricesNear(level, pos)) {
            // The core's own position is never reported as inside its structure.
            if (candidate.equals(pos)) continue;
            if (!(level.getBlockEntity(candidate) instanceof MultiblockCoreBlockEntity core)) continue;
            if (core.isFormed() && core.structureContains(pos)) return core;
        }
        return null;
    }

    public static void clear() {
        CORES.clear();
        BY_CHUNK.clear();
        WATCH.clear();
        // The widest reach resets with the maps, since no watcher remains to need it.
        widestWatch = 0;
    }
}
