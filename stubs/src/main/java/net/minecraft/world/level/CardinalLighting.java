// Stand-in for the game's CardinalLighting, holding only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.Direction;

/** How bright each side of a block is shaded: a level's fixed directional light; the stand-in has one kind. */
public final class CardinalLighting {
    public static final CardinalLighting DEFAULT = new CardinalLighting();

    private CardinalLighting() {
    }

    /** How bright a face toward {@code side} is drawn; the stand-in draws no pixels, so every side is full bright. */
    public float byFace(Direction side) {
        return 1.0F;
    }
}
