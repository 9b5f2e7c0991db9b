// Stand-in for the game: holds only what this mod calls.
package com.mojang.blaze3d.vertex;

/**
 * Where vertices go to be drawn. The stand-in draws nothing: every call is a no-op that chains,
 * so any buffer can be a plain {@code new VertexConsumer() {}}.
 */
public interface VertexConsumer {
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return this; }
    default VertexConsumer setColor(int argb) { return this; }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }

    /** A whole vertex at once, already transformed. */
    default void addVertex(float x, float y, float z, int argb, float u, float v, int overlay, int light,
                           float nx, float ny, float nz) {}
}
