// Stand-in for the game's BlockColors, holding only what this mod calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The tint sources of tinted blocks, one per tint index of their models. */
public class BlockColors {
    /** Water's colour in plains, the only biome the stand-in's levels have. */
    private static final int PLAINS_WATER = 0xFF3F76E4;
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    /** The tinted vanilla blocks the stand-in has: water and the water cauldron. */
    public BlockColors() {
        List<BlockTintSource> water = List.of((state, level, pos) -> PLAINS_WATER);
        sources.put(Blocks.WATER, water);
        sources.put(Blocks.WATER_CAULDRON, water);
    }

    /** Empty for a block that is not tinted. */
    public List<BlockTintSource> getTintSources(BlockState state) {
        return sources.getOrDefault(state.getBlock(), List.of());
    }

    /** The source of one tint index; null when the block has none for it. */
    public @Nullable BlockTintSource getTintSource(BlockState state, int index) {
        List<BlockTintSource> tints = getTintSources(state);
        return index >= 0 && index < tints.size() ? tints.get(index) : null;
    }
}
