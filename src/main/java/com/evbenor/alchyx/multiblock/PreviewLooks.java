package com.evbenor.alchyx.multiblock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-block hooks that swap the state a block is shown or placed with.
 */
public final class PreviewLooks {
    /**
     * A concurrent map, so registration and lookup may run on different threads.
     */
    private static final Map<Block, UnaryOperator<BlockState>> LOOKS
            = new ConcurrentHashMap<>();

    private PreviewLooks() {}

    /** Registers the look applied to states of {@code block}. */
    public static void register(Block block, UnaryOperator<BlockState> look) {
        // A second registration for the same block replaces the first.
        LOOKS.put(block, look);
    }

    /** The state passed through the look of its block, or unchanged if it has none. */
    public static BlockState apply(BlockState state) {
        UnaryOperator<BlockState> look = LOOKS.get(state.getBlock());
        // Looks are keyed by block, so one look covers every state of that block.
        return look == null ? state : look.apply(state);
    }
}
