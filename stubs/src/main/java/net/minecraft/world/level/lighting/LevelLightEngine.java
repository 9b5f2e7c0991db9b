// Stand-in for the game's LevelLightEngine, holding only what this mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

/** A level's light. The stand-in does not spread light: every place has full sky and block light. */
public class LevelLightEngine {
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return 15;
    }
}
