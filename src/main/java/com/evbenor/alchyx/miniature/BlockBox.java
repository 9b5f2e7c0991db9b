package com.evbenor.alchyx.miniature;

import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Everything the miniature needs to draw a block region, and nothing it doesn't: position-
 * independent block states (no block entities survive this), disguised shells already
 * resolved to what they wear. Sizes travel explicit, {@link #trimmed} marks boxes clipped
 * from a larger region, where an edge is a cut, not necessarily kept air.
 */
public final class BlockBox {

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    /**
     * Only read() enforces this, capping a received box at 64 * 64 * 64 = 262,144 cells.
     */
    public static final int MAX_SIDE = 64;

    public final int sizeX, sizeY, sizeZ;
    public final boolean trimmed;
    // [(y * sizeX + x) * sizeZ + z]
    private final BlockState[] cells;

    /**
     * The array is taken as given. Its length must be sizeX * sizeY * sizeZ, laid out in index()
     * order.
     */
    private BlockBox(int sizeX, int sizeY, int sizeZ, boolean trimmed, BlockState[] cells) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.trimmed = trimmed;
        this.cells = cells;
    }

    /**
     * A box of one air cell. isEmpty() is also true for a captured 1x1x1 region that holds air, so
     * such a capture reads as "names nothing".
     */
    public static BlockBox empty() {
        return new BlockBox(1, 1, 1, false, new BlockState[] { AIR });
    }

    public boolean isEmpty() {
        return cells.length == 1 && cells[0].isAir();
    }

    @FunctionalInterface
    public interface Filler {
        BlockState at(int x, int y, int z);
    }

    /** A box filled cell by cell from the given filler. */
    public static BlockBox of(int sizeX, int sizeY, int sizeZ, boolean trimmed, Filler filler) {
        // The loops run y, x, z to match index(), so cells are filled in order. With sizeX = 2 and
        // sizeZ = 3, cell (1, 1, 2) lands at (1 * 2 + 1) * 3 + 2 = 11.
        BlockBox box = new BlockBox(sizeX, sizeY, sizeZ, trimmed, new BlockState[sizeX * sizeY * sizeZ]);
        for (int y = 0; y < sizeY; y++) {
            for (int x = 0; x < sizeX; x++) {
                for (int z = 0; z < sizeZ; z++) {
                    box.cells[box.index(x, y, z)] = filler.at(x, y, z);
                }
            }
        }
        return box;
    }

    /** Server-side capture of a world region: shells looked through, hidden ones becoming air. */
    public static BlockBox capture(ServerLevel level, BlockPos min, BlockPos max, boolean trimmed) {
        // One mutable position is reused for every cell, so look() must not keep the position it
        // is handed.
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        // Both corners are inclusive: min x 0 and max x 3 give a size of 4.
        return of(max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1, trimmed,
                (x, y, z) -> look(level, scratch.set(min.getX() + x, min.getY() + y, min.getZ() + z)));
    }

    private static BlockState look(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A shell whose block entity is missing or of another type is kept as the shell state
        // itself.
        if (!(state.getBlock() instanceof ChamberShellBlock)) return state;
        if (level.getBlockEntity(pos) instanceof ChamberShellBlockEntity shell) {
            return shell.isHidden() ? AIR : shell.getDisguise();
        }
        return state;
    }

    /** Out-of-bounds reads return air. */
    public BlockState get(int x, int y, int z) {
        // Callers can probe neighbours past an edge without checking bounds first.
        if (x < 0 || y < 0 || z < 0 || x >= sizeX || y >= sizeY || z >= sizeZ) return AIR;
        return cells[index(x, y, z)];
    }

    public int contentHash() {
        // Size and the trimmed flag go into the hash, so the same cells in a different shape hash
        // differently. For example, 2x1x1 and 1x1x2 boxes holding the same two states differ.
        int hash = 31 * (31 * (31 * (31 * sizeX + sizeY) + sizeZ) + (trimmed ? 1 : 0));
        return hash + Arrays.hashCode(cells);
    }

    private int index(int x, int y, int z) {
        return (y * sizeX + x) * sizeZ + z;
    }

    // States by global palette id, run-length encoded in cell order.

    public void write(FriendlyByteBuf buffer) {
        buffer.writeVarInt(sizeX);
        buffer.writeVarInt(sizeY);
        buffer.writeVarInt(sizeZ);
        buffer.writeBoolean(trimmed);

        Map<BlockState, Integer> ids = new HashMap<>();
        List<BlockState> palette = new ArrayList<>();
        for (BlockState state : cells) {
            // putIfAbsent returns null only on a state's first sighting, so palette indices follow
            // first appearance.
            if (ids.putIfAbsent(state, palette.size()) == null) {
                palette.add(state);
            }
        }
        buffer.writeVarInt(palette.size());
        // The palette maps local indices to global state ids, and cells then cost only a local
        // index. A 4x4x4 box of one state writes a palette of one id, then the single pair (0,
        // 64).
        for (BlockState state : palette) buffer.writeVarInt(Block.getId(state));

        int i = 0;
        while (i < cells.length) {
            BlockState state = cells[i];
            // Runs compare states by identity. Block states are shared instances, so equal states
            // are the same object.
            int run = 1;
            while (i + run < cells.length && cells[i + run] == state) run++;
            buffer.writeVarInt(ids.get(state));
            buffer.writeVarInt(run);
            i += run;
        }
    }

    public static BlockBox read(FriendlyByteBuf buffer) {
        int sizeX = buffer.readVarInt();
        int sizeY = buffer.readVarInt();
        int sizeZ = buffer.readVarInt();
        // Untrusted sizes sized up front would let one packet demand a huge cell array.
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1 || sizeX > MAX_SIDE || sizeY > MAX_SIDE || sizeZ > MAX_SIDE) {
            // The sizes are rejected before the cell array below is allocated.
            throw new IllegalArgumentException("Bad block box size " + sizeX + "x" + sizeY + "x" + sizeZ);
        }
        boolean trimmed = buffer.readBoolean();
        int paletteSize = buffer.readVarInt();
        // Every palette entry names a state some cell holds, so there are never more than cells.
        if (paletteSize < 1 || paletteSize > sizeX * sizeY * sizeZ) {
            throw new IllegalArgumentException("Bad block box palette size " + paletteSize);
        }
        BlockState[] palette = new BlockState[paletteSize];
        for (int i = 0; i < palette.length; i++) palette[i] = Block.stateById(buffer.readVarInt());

        BlockState[] cells = new BlockState[sizeX * sizeY * sizeZ];
        int i = 0;
        while (i < cells.length) {
            BlockState state = palette[buffer.readVarInt()];
            int run = buffer.readVarInt();
            // A zero run would never advance i, and an overlong one would write past the array.
            // With this check the loop ends exactly at cells.length.
            if (run < 1 || i + run > cells.length) throw new IllegalArgumentException("Bad block box run");
            for (int j = 0; j < run; j++) cells[i++] = state;
        }
        return new BlockBox(sizeX, sizeY, sizeZ, trimmed, cells);
    }
}
