// Stand-in for the game's RenderLayer, holding only what this mod calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;

/** Something drawn over an entity after its body: armour, capes, overlays. */
public abstract class RenderLayer<S, M> {
    /** {@code parent} is the renderer the layer is added to. */
    protected RenderLayer(RenderLayerParent<S, M> parent) {
    }

    public abstract void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot);
}
