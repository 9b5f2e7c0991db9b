// Stand-in for the game's MapColor, holding only what this mod calls.
package net.minecraft.world.level.material;

/** The colour a block shows on maps (maps are not drawn in the stand-in). */
public final class MapColor {
    public static final MapColor COLOR_PURPLE = new MapColor();

    private MapColor() {
    }
}
