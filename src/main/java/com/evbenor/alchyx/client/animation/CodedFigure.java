package com.evbenor.alchyx.client.animation;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A figure built in code rather than from an entity. Submits straight into the collector.
 */
@FunctionalInterface
public interface CodedFigure {
    /**
     * Called inside a pose already lifted by bob, scaled, and turned by 180 minus the figure's
     * yaw, so a body draws in its own frame around its feet.
     */
    void submit(Context context, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera);

    /** What a body has at hand: the displayed stack, whether the work is going, the light, and where it stands. */
    record Context(ItemStack display, boolean working, float time, int light, Object owner, Vec3 at, float yaw, float partialTicks) {}
}
