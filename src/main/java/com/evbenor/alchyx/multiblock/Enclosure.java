package com.evbenor.alchyx.multiblock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the room a core's walls enclose: walks the wall line outward from the core, then floods the
 * outside on a grid with a one-cell margin; whatever the flood never reaches and is not wall is inside.
 */
public final class Enclosure {
    private Enclosure() {}

    /** What the walls enclose, in the core's own frame — empty when the perimeter never closes around anything. */
    public record Found(Set<BlockPos> line, List<BlockPos> inside, int minX, int minZ, int maxX, int maxZ) {
        /**
         * Zero when nothing is enclosed, rather than 1 from the zeroed bounds.
         */
        public int width()  { return inside.isEmpty() ? 0 : maxX - minX + 1; }
        public int depth()  { return inside.isEmpty() ? 0 : maxZ - minZ + 1; }
    }

    private static final Direction[] SIDES = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

    /**
     * @param joins      whether a block belongs to the walls
     * @param reach      how far from the core, horizontally, the line may run
     * @param lineLimit  the wall walk stops once the line holds this many blocks
     */
    public static Found find(BlockGetter level, BlockPos core, Predicate<BlockState> joins, int reach, int lineLimit) {
        Set<BlockPos> line = new HashSet<>();
        ArrayDeque<BlockPos> edge = new ArrayDeque<>();
        BlockPos seed = core.immutable();
        line.add(seed);
        edge.add(seed);
        int minX = seed.getX(), maxX = seed.getX(), minZ = seed.getZ(), maxZ = seed.getZ();

        // The limit is checked only between pops, so the line can overrun lineLimit by a few
        // blocks.
        while (!edge.isEmpty() && line.size() < lineLimit) {
            BlockPos at = edge.poll();
            for (Direction side : SIDES) {
                BlockPos to = at.relative(side);
                // Reach is a square around the seed, checked per axis, not a circle.
                if (Math.abs(to.getX() - seed.getX()) > reach || Math.abs(to.getZ() - seed.getZ()) > reach) continue;
                // The walk steps only sideways, so blocks touching only at a corner do not join
                // the line.
                if (!line.contains(to) && joins.test(level.getBlockState(to))) {
                    line.add(to);
                    edge.add(to);
                    minX = Math.min(minX, to.getX());  maxX = Math.max(maxX, to.getX());
                    minZ = Math.min(minZ, to.getZ());  maxZ = Math.max(maxZ, to.getZ());
                }
            }
        }
        // A line this short cannot enclose anything.
        if (line.size() < 4) return new Found(line, List.of(), 0, 0, 0, 0);

        // One-block margin around the walls' own bounds, then a flood of the outside from the margin corner.
        int w = maxX - minX + 3, d = maxZ - minZ + 3;
        boolean[] wall = new boolean[w * d];
        boolean[] out  = new boolean[w * d];
        // The +1 shifts every wall block past the margin row and column.
        for (BlockPos m : line) wall[(m.getZ() - minZ + 1) * w + (m.getX() - minX + 1)] = true;

        // Each cell is marked before it is queued, so at most w*d entries are ever queued.
        int[] queue = new int[w * d];
        int head = 0, tail = 0;
        out[0] = true;
        queue[tail++] = 0; // the margin corner is always outside

        // 8-connectivity: the outside leaks through diagonal gaps, so a wall only closes where its
        // blocks touch side by side.
        while (head < tail) {
            int i = queue[head++];
            int cx = i % w, cz = i / w;
            // The centre offset (0, 0) is revisited but already outside, so it is skipped.
            for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++) {
                int nx = cx + dx, nz = cz + dz;
                if (nx < 0 || nz < 0 || nx >= w || nz >= d) continue;
                int ni = nz * w + nx;
                if (!wall[ni] && !out[ni]) {
                    out[ni] = true;
                    queue[tail++] = ni;
                }
            }
        }

        List<BlockPos> cells = new ArrayList<>();
        int inMinX = Integer.MAX_VALUE, inMaxX = Integer.MIN_VALUE, inMinZ = Integer.MAX_VALUE, inMaxZ = Integer.MIN_VALUE;
        for (int cz = 0; cz < d; cz++) for (int cx = 0; cx < w; cx++) {
            int i = cz * w + cx;
            if (wall[i] || out[i]) continue;
            // Grid to world is cx + minX - 1; subtracting the seed gives the core-relative offset,
            // always at y 0.
            int x = cx + minX - 1 - seed.getX(), z = cz + minZ - 1 - seed.getZ();
            cells.add(new BlockPos(x, 0, z));
            inMinX = Math.min(inMinX, x); inMaxX = Math.max(inMaxX, x);
            inMinZ = Math.min(inMinZ, z); inMaxZ = Math.max(inMaxZ, z);
        }
        // When every cell is walled or reached by the flood, the walls do not close around
        // anything.
        if (cells.isEmpty()) return new Found(line, List.of(), 0, 0, 0, 0);
        return new Found(line, List.copyOf(cells), inMinX, inMinZ, inMaxX, inMaxZ);
    }
}
