// Stand-in for the game's ModelPart, holding only what this mod calls.
package net.minecraft.client.model.geom;

import java.util.Map;

/** A posable part of an entity model, with its named children. */
public class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }
}
