package com.evbenor.alchyx.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A* path search over blocks for a walking entity, and smoothing of the found path. */
public final class StepPath {

    private StepPath() {
    }

    /**
     * A block on the way. {@code through} is true when the step's feet or head cell
     * is passable only because the search's {@code through} predicate allowed it.
     */
    public record Step(BlockPos at, boolean through) {}

    /**
     * key is pos.asLong(); estimate is stored so the queue order need not recompute it.
     */
    private record Node(long key, BlockPos pos, int cost, int estimate, @Nullable Node from, boolean through) {}

    /**
     * Four straight and four diagonal horizontal moves.
     */
    private static final int[][] WAYS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    /**
     * Order tried: level first, then up one, then down one or two. The first standable height wins
     * (see the break below).
     */
    private static final int[] RISES = {0, 1, -1, -2};

    /**
     * The steps from {@code start} to {@code goal}, first step first, or null if the
     * goal is not reached within {@code most} expanded nodes.
     */
    public static @Nullable List<Step> find(BlockGetter level, BlockPos start, BlockPos goal, int reach, int most,
            Predicate<BlockPos> through, int throughCost) {
        Cells cells = new Cells(level, through);
        // Lowest cost plus estimate first.
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Integer.compare(a.cost() + a.estimate(), b.cost() + b.estimate()));
        Map<Long, Integer> best = new HashMap<>();
        Node first = new Node(start.asLong(), start, 0, estimate(start, goal), null, false);
        open.add(first);
        best.put(first.key(), 0);

        // seen counts every poll, stale ones included, so most bounds the total work.
        for (int seen = 0; !open.isEmpty() && seen++ < most; ) {
            Node node = open.poll();
            // The goal is checked when polled, not when queued, so a cheaper route queued later
            // can still win.
            if (node.pos().equals(goal)) {
                return walkBack(node);
            }
            // A stale entry: a cheaper route to this cell was queued after this node.
            if (best.getOrDefault(node.key(), Integer.MAX_VALUE) < node.cost()) {
                continue;
            }
            BlockPos p = node.pos();
            for (int[] way : WAYS) {
                boolean diagonal = way[0] != 0 && way[1] != 0;
                // An entity cannot cut the corner it would have to fit through.
                if (diagonal && (!cells.open(p.offset(way[0], 0, 0)) || !cells.open(p.offset(0, 0, way[1])))) {
                    continue;
                }
                for (int rise : RISES) {
                    BlockPos q = p.offset(way[0], rise, way[1]);
                    // Every neighbour must stay within reach of start on each axis separately.
                    if (Math.abs(q.getX() - start.getX()) > reach || Math.abs(q.getZ() - start.getZ()) > reach
                            || Math.abs(q.getY() - start.getY()) > reach) {
                        continue;
                    }
                    // Climbing needs headroom above, dropping needs the cell ahead clear.
                    if (!cells.stand(q) || rise > 0 && cells.passCost(p.above(2)) < 0
                            || rise < 0 && !cells.open(p.offset(way[0], 0, way[1]))) {
                        continue;
                    }
                    // Each through-block in the feet or head cell adds throughCost.
                    int pass = cells.passCost(q) + cells.passCost(q.above());
                    // Straight costs 10 and diagonal 14. A diagonal climb through one
                    // through-block with throughCost 20 costs 14 + 6 + 20 = 40.
                    int cost = node.cost() + (diagonal ? 14 : 10) + (rise > 0 ? 6 : rise < 0 ? 2 : 0) + pass * throughCost;
                    long key = q.asLong();
                    if (cost < best.getOrDefault(key, Integer.MAX_VALUE)) {
                        best.put(key, cost);
                        open.add(new Node(key, q, cost, estimate(q, goal), node, pass > 0));
                    }
                    // Once a height can be stood on, lower ones are not tried, even if the cost
                    // did not improve.
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Drop the corners: from {@code start}, keep only the farthest step that can be
     * reached in a straight walkable line, then go on from there.
     */
    public static List<Step> straighten(BlockGetter level, Vec3 start, List<Step> steps) {
        List<Step> out = new ArrayList<>();
        Vec3 from = start;
        // i is the index of the last kept step, and -1 means start. j never drops below i + 1, so
        // each pass advances and the last step is always kept.
        for (int i = -1; i < steps.size() - 1; ) {
            // The farthest step reachable from `from` in a straight line, skipping
            // only steps at the same height that are not through-blocks.
            int j = steps.size() - 1;
            while (j > i + 1) {
                boolean ok = true;
                // Every step skipped over must be at the target's height and not a through-block.
                for (int k = i + 1; k <= j && ok; k++) {
                    ok = !steps.get(k).through() && steps.get(k).at().getY() == steps.get(j).at().getY();
                }
                // from must be at the target's height within 0.1; start is expected at foot
                // height.
                if (ok && Math.abs(from.y - steps.get(j).at().getY()) < 0.1 && walkable(level, from, centre(steps.get(j).at()))) {
                    break;
                }
                j--;
            }
            out.add(steps.get(j));
            from = centre(steps.get(j).at());
            i = j;
        }
        return out;
    }

    public static Vec3 centre(BlockPos at) {
        return new Vec3(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
    }

    private static boolean walkable(BlockGetter level, Vec3 a, Vec3 b) {
        // Sample every quarter block, so no gap hides between two samples.
        int samples = Math.max(1, (int) Math.ceil(a.distanceTo(b) / 0.25));
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int n = 0; n <= samples; n++) {
            Vec3 p = a.lerp(b, n / (double) samples);
            // The 0.01 keeps a y just below a whole number on the intended block.
            int feet = Mth.floor(p.y + 0.01);
            // Checks every column a 0.7-wide box touches, for feet and head, then requires a
            // collidable block under the centre.
            for (int x = Mth.floor(p.x - 0.35); x <= Mth.floor(p.x + 0.35); x++) {
                for (int z = Mth.floor(p.z - 0.35); z <= Mth.floor(p.z + 0.35); z++) {
                    for (int y = feet; y <= feet + 1; y++) {
                        at.set(x, y, z);
                        if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
                            return false;
                        }
                    }
                }
            }
            at.set(Mth.floor(p.x), feet - 1, Mth.floor(p.z));
            if (level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static int estimate(BlockPos a, BlockPos b) {
        int dx = Math.abs(a.getX() - b.getX());
        int dz = Math.abs(a.getZ() - b.getZ());
        int dy = Math.abs(a.getY() - b.getY());
        // Octile distance plus 3 per level of height; for dx 3, dz 1, dy 2 this is 30 + 4 + 6 =
        // 40.
        return 10 * Math.max(dx, dz) + 4 * Math.min(dx, dz) + 3 * dy;
    }

    private static List<Step> walkBack(Node end) {
        List<Step> steps = new ArrayList<>();
        // The start node has no from, so it is left out, and start equal to goal gives an empty
        // list.
        for (Node n = end; n.from() != null; n = n.from()) {
            steps.add(new Step(n.pos(), n.through()));
        }
        Collections.reverse(steps);
        return steps;
    }

    /**
     * Caches each position's kind for one search, so each block state is read once.
     */
    private static final class Cells {
        private final BlockGetter level;
        private final Predicate<BlockPos> through;
        private final Map<Long, Integer> kinds = new HashMap<>();

        Cells(BlockGetter level, Predicate<BlockPos> through) {
            this.level = level;
            this.through = through;
        }

        /** 0 open, 1 a through-block, -1 solid, -2 hazard. */
        private int kind(BlockPos pos) {
            return kinds.computeIfAbsent(pos.asLong(), k -> {
                BlockState state = level.getBlockState(pos);
                // Hazards are checked first, so fire, which has no collision shape, never counts
                // as open.
                if (state.is(BlockTags.FIRE) || state.is(Blocks.MAGMA_BLOCK)
                        || state.getFluidState().is(FluidTags.LAVA)) {
                    return -2;
                }
                if (state.getCollisionShape(level, pos).isEmpty()) {
                    return 0;
                }
                return this.through.test(pos) ? 1 : -1;
            });
        }

        /** 0 open, 1 a through-block, -1 solid or hazard. */
        int passCost(BlockPos pos) {
            int k = kind(pos);
            return k < 0 ? -1 : k;
        }

        /**
         * Both the feet cell and the head cell must be passable.
         */
        boolean open(BlockPos pos) {
            return passCost(pos) >= 0 && passCost(pos.above()) >= 0;
        }

        boolean stand(BlockPos pos) {
            if (!open(pos)) {
                return false;
            }
            int below = kind(pos.below());
            // The floor must be solid or a through-block; open air and hazards below are rejected.
            return below == -1 || below == 1;
        }
    }
}
