// Stand-in for the game's RenderLayerParent, holding only what this mod calls.
package net.minecraft.client.renderer.entity;

/** A renderer that layers draw on top of: it owns the model they follow. */
public interface RenderLayerParent<S, M> {
    M getModel();
}
