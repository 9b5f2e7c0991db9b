// Stand-in for the game's LayerDefinition, holding only what this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/** A mesh laid out on a texture of a given size, ready to bake into parts. */
public record LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
    public static LayerDefinition create(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    /** The root part, holding one child per part of the mesh. */
    public ModelPart bakeRoot() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (String name : mesh.parts()) parts.put(name, new ModelPart(Map.of()));
        return new ModelPart(parts);
    }
}
