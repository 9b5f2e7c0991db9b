package com.evbenor.alchyx.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Shared state of cores with a worker walking their field: the field squares,
 * the current errand, and the timing of the errand's two work moments. The
 * cores decide how to find work and what the two moments do.
 */
public abstract class WorkerCoreBlockEntity extends MultiblockCoreBlockEntity {
    /** The field, as square offsets from the core (y always 0). */
    protected List<BlockPos> field = List.of();

    /**
     * Where the worker set out from: the previous errand's destination.
     */
    protected BlockPos from = BlockPos.ZERO;
    /** The square the worker walks to. */
    protected BlockPos to = BlockPos.ZERO;
    /** The square the errand works on. */
    protected BlockPos target = BlockPos.ZERO;
    protected int action = 0;
    protected int travel = 0;
    /**
     * Long.MIN_VALUE / 2 lets "now - taskStart" be computed without overflow before any errand
     * exists.
     */
    protected long taskStart = Long.MIN_VALUE / 2;
    /** Whether the first / second work moments have played this errand. */
    protected boolean firstDone = true;
    /**
     * Both start done, so no moment plays before the first errand.
     */
    protected boolean secondDone = true;
    /** Set once an errand has been started. */
    protected boolean went;

    protected WorkerCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Where (as a fraction of the work time) the first and second moments play. */
    protected abstract float firstAt();

    protected abstract float secondAt();

    /** The work moments themselves, server side. */
    protected abstract void first(ServerLevel server);

    protected abstract void second(ServerLevel server);

    protected abstract void findWork(ServerLevel server, long now);

    public List<BlockPos> field() {
        return field;
    }

    public long taskStart() {
        return taskStart;
    }

    public int travelTicks() {
        return travel;
    }

    public int action() {
        return action;
    }

    /**
     * A value in 0..1 that is stable for one errand and varies between them;
     * derived from taskStart so client and server agree.
     */
    protected float whim() {
        // Multiplying by an odd 64-bit constant and folding the high bits down mixes taskStart.
        long mixed = taskStart * -7046029254386353131L;
        mixed ^= mixed >>> 29;
        // Ten bits, 11 through 20, give 0..1023. Dividing by 1023 yields 0.0..1.0, both ends
        // included.
        return ((int) (mixed >>> 11 & 1023)) / 1023.0f;
    }

    /** Send the worker to a square and reset the errand's moments. */
    protected void startErrand(BlockPos stand, BlockPos target, int action, long now, int travel, boolean hasFirst, boolean hasSecond) {
        this.went = true;
        // The new leg starts where the last one ended.
        this.from = this.to;
        this.to = stand;
        this.target = target;
        this.action = action;
        this.taskStart = now;
        this.travel = travel;
        // A moment the errand lacks is marked done up front, so runMoments never plays it.
        this.firstDone = !hasFirst;
        this.secondDone = !hasSecond;
        setChanged();
        syncToClients();
    }

    /** Play whichever moments are due and not yet done. Server only. */
    protected void runMoments(ServerLevel server, long since, int work) {
        // For example, travel 20, work 40 and firstAt 0.5 make the first moment due 40 ticks after
        // taskStart. Each moment plays at most once per errand.
        if (!firstDone && since >= travel + work * firstAt()) {
            firstDone = true;
            first(server);
            setChanged();
        }
        if (!secondDone && since >= travel + work * secondAt()) {
            secondDone = true;
            second(server);
            setChanged();
        }
    }

    protected BlockPos world(BlockPos square) {
        return worldPosition.offset(square);
    }

    /** The square offset of a world position, with y set to 0. */
    protected BlockPos square(BlockPos pos) {
        // The height is dropped; squares are flat offsets.
        return new BlockPos(pos.getX() - worldPosition.getX(), 0, pos.getZ() - worldPosition.getZ());
    }

    protected BlockPos byThePost() {
        // The field square closest to the core itself, at offset (0, 0).
        return nearest(0, 0);
    }

    /** The field square nearest to the field's centroid. */
    protected BlockPos middle() {
        double x = 0;
        double z = 0;
        for (BlockPos p : field) {
            x += p.getX();
            z += p.getZ();
        }
        // Math.max keeps an empty field from dividing by zero; nearest then returns BlockPos.ZERO.
        return nearest(x / Math.max(1, field.size()), z / Math.max(1, field.size()));
    }

    protected BlockPos nearest(double atX, double atZ) {
        // An empty field yields BlockPos.ZERO. On ties, the earlier square in the list wins, since
        // the comparison is strict.
        BlockPos best = BlockPos.ZERO;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : field) {
            double dx = p.getX() - atX;
            double dz = p.getZ() - atZ;
            if (dx * dx + dz * dz < bestDist) {
                bestDist = dx * dx + dz * dz;
                best = p;
            }
        }
        return best;
    }

    /**
     * The field square beside {@code piece} that is closest to {@code to};
     * {@code piece} itself when no neighbour is in the field.
     */
    protected BlockPos besides(BlockPos piece) {
        BlockPos stand = piece;
        double best = Double.MAX_VALUE;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = piece.relative(d);
            if (!field.contains(adjacent)) continue;
            // Measured against the worker's current destination, to.
            double dist = adjacent.distSqr(to);
            if (dist < best) {
                stand = adjacent;
                best = dist;
            }
        }
        return stand;
    }

    // a square packed into one int: x and z offset by 64, one byte each
    protected static int pack(BlockPos p) {
        // Each offset must lie in -64..191 to fit its byte. For example, (3, -2) packs to 67 | (62
        // << 8) = 15939. The y value is not stored.
        return (p.getX() + 64) | ((p.getZ() + 64) << 8);
    }

    protected static BlockPos unpack(int p) {
        // Masking each byte undoes the +64 shift. Any y is lost.
        return new BlockPos((p & 0xFF) - 64, 0, ((p >> 8) & 0xFF) - 64);
    }

    /** Saves the field and the errand. */
    protected void saveWork(ValueOutput output) {
        int[] packed = new int[field.size()];
        for (int i = 0; i < packed.length; i++) packed[i] = pack(field.get(i));
        output.putIntArray("squares", packed);
        output.putInt("from", pack(from));
        output.putInt("to", pack(to));
        output.putInt("target", pack(target));
        output.putInt("action", action);
        output.putInt("travel", travel);
        output.putLong("taskStart", taskStart);
        output.putBoolean("firstDone", firstDone);
        output.putBoolean("secondDone", secondDone);
    }

    protected void loadWork(ValueInput input) {
        int[] packed = input.getIntArray("squares").orElse(new int[0]);
        var loaded = new ArrayList<BlockPos>(packed.length);
        for (int p : packed) loaded.add(unpack(p));
        // The loaded field is stored as an immutable list.
        field = List.copyOf(loaded);
        from = unpack(input.getIntOr("from", pack(BlockPos.ZERO)));
        to = unpack(input.getIntOr("to", pack(BlockPos.ZERO)));
        // Defaults to the already loaded destination, so to must be read before target.
        target = unpack(input.getIntOr("target", pack(to)));
        action = input.getIntOr("action", 0);
        travel = input.getIntOr("travel", 0);
        taskStart = input.getLongOr("taskStart", Long.MIN_VALUE / 2);
        firstDone = input.getBooleanOr("firstDone", true);
        secondDone = input.getBooleanOr("secondDone", true);
    }
}
