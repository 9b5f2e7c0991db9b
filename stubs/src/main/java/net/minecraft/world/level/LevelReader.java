// Stand-in for the game's LevelReader, holding only what this mod calls.
package net.minecraft.world.level;

/** Reads a level. */
public interface LevelReader extends BlockGetter {
    boolean isClientSide();
}
