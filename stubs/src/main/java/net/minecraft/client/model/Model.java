// Stand-in for the game's Model, holding only what this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A model of parts, posed from a render state of type S. */
public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }
}
