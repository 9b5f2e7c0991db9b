// Stand-in for the game's MeshDefinition, holding only what this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.List;

/** The parts a model is built from, by name, with how much their cubes are grown. */
public record MeshDefinition(List<String> parts, CubeDeformation deformation) {
}
