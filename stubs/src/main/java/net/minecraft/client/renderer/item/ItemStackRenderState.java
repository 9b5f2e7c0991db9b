// Stand-in for the game's ItemStackRenderState, holding only what this mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

/** An item stack's models as resolved for drawing; the stand-in's item models draw nothing. */
public class ItemStackRenderState {
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outline) {
    }
}
