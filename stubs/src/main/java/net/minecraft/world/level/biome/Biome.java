// Stand-in for the game's Biome, holding only what this mod calls.
package net.minecraft.world.level.biome;

/** The climate of a place; the stand-in's levels are plains everywhere. */
public final class Biome {
    public static final Biome PLAINS = new Biome();

    private Biome() {
    }
}
