package com.evbenor.alchyx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extension points for other mods and scripts: legacy-part predicates and piston-head mappings.
 */
public final class AlchyXApi {

    private AlchyXApi() {}

    /** Predicates marking block states as legacy parts. */
    private static final List<Predicate<BlockState>> LEGACY_PARTS = new CopyOnWriteArrayList<>();

    /** Registers a predicate that legacy-part block states match. */
    public static void registerLegacyPart(Predicate<BlockState> predicate) {
        LEGACY_PARTS.add(predicate);
    }

    /** Whether a state is a legacy part under any registered predicate. */
    public static boolean isLegacyPart(BlockState state) {
        // The first matching predicate wins. With no predicates registered, nothing is a legacy
        // part.
        for (Predicate<BlockState> predicate : LEGACY_PARTS) {
            if (predicate.test(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The head state supplier for each piston base block. Defaults: the two vanilla pistons map
     * to {@code piston_head}.
     */
    private static final Map<Block, Supplier<BlockState>> PISTON_HEADS = new ConcurrentHashMap<>();

    /**
     * A later registration for the same base replaces the earlier one, including the vanilla
     * defaults.
     */
    public static void registerPistonHead(Block pistonBase, Supplier<BlockState> head) {
        PISTON_HEADS.put(pistonBase, head);
    }

    /** The registered head for a piston base; the vanilla piston head for anything unknown. */
    public static BlockState pistonHeadFor(BlockState pistonBase) {
        // The supplier runs on every lookup, so it is never cached here.
        return PISTON_HEADS.getOrDefault(pistonBase.getBlock(), () -> Blocks.PISTON_HEAD.defaultBlockState())
                .get();
    }

    static {
        // This runs at class init, before any registerPistonHead call can, so registered mappings
        // override these defaults.
        PISTON_HEADS.put(Blocks.PISTON, Blocks.PISTON_HEAD::defaultBlockState);
        PISTON_HEADS.put(Blocks.STICKY_PISTON, Blocks.PISTON_HEAD::defaultBlockState);
    }
}
