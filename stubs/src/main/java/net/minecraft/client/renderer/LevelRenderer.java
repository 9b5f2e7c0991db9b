// Stand-in for the game's LevelRenderer, holding only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

/** Draws the level. */
public final class LevelRenderer {
    private LevelRenderer() {
    }

    /**
     * The packed light of a place (block light in the low half, sky light in the high half). The
     * stand-in's levels are fully lit everywhere.
     */
    public static int getLightCoords(BlockAndTintGetter level, BlockPos pos) {
        return 15 << 20 | 15 << 4;
    }
}
