// Stand-in for the game's CardinalLighting, holding only what this mod calls.
package net.minecraft.world.level;

/** How bright each side of a block is shaded: a level's fixed directional light; the stand-in has one kind. */
public final class CardinalLighting {
    public static final CardinalLighting DEFAULT = new CardinalLighting();

    private CardinalLighting() {
    }
}
