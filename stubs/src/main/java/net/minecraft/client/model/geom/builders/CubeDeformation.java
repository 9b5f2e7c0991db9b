// Stand-in for the game's CubeDeformation, holding only what this mod calls.
package net.minecraft.client.model.geom.builders;

/** How far a model's cubes are grown on every side. */
public record CubeDeformation(float grow) {
}
