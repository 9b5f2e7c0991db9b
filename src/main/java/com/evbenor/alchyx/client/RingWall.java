package com.evbenor.alchyx.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/** A vertical ring band around the origin, wound both ways so it shows from inside and outside. */
public final class RingWall {

    private RingWall() {}

    /** Emits a full-bright band of the given radius and height, rising from y = 0, split into segments.
     *
     * @param height at or below 0 nothing is emitted
     * @param perTurn how far u advances around the whole ring
     */
    public static void band(PoseStack.Pose last, VertexConsumer vertices, float radius, float height,
                            float scroll, float perTurn, int segments, int argb) {
        // Segments at or below 0 also emit nothing, since the loop never runs.
        if (height <= 0) return;
        for (int b = 0; b < segments; b++) {
            float t0 = b * 2 * Mth.PI / segments;
            float t1 = (b + 1) * 2 * Mth.PI / segments;
            float x0 = Mth.cos(t0) * radius;
            float z0 = Mth.sin(t0) * radius;
            float x1 = Mth.cos(t1) * radius;
            float z1 = Mth.sin(t1) * radius;
            // Example: perTurn = 4 with segments = 16 advances u by 0.25 per segment, starting at
            // scroll.
            float u0 = scroll + b * perTurn / segments;
            float u1 = scroll + (b + 1) * perTurn / segments;
            // Each segment uses the normal at its middle angle, so shading is flat per segment.
            float outX = Mth.cos((t0 + t1) / 2);
            float outZ = Mth.sin((t0 + t1) / 2);
            // The first four vertices wind counter-clockwise seen from outside, so they face
            // outward with the outward normal; the next four repeat the corners reversed with the
            // inward normal. v is 1 at the base and 0 at the top.
            vertex(last, vertices, x0, 0, z0, u0, 1, argb, outX, outZ);
            vertex(last, vertices, x0, height, z0, u0, 0, argb, outX, outZ);
            vertex(last, vertices, x1, height, z1, u1, 0, argb, outX, outZ);
            vertex(last, vertices, x1, 0, z1, u1, 1, argb, outX, outZ);
            vertex(last, vertices, x1, 0, z1, u1, 1, argb, -outX, -outZ);
            vertex(last, vertices, x1, height, z1, u1, 0, argb, -outX, -outZ);
            vertex(last, vertices, x0, height, z0, u0, 0, argb, -outX, -outZ);
            vertex(last, vertices, x0, 0, z0, u0, 1, argb, -outX, -outZ);
        }
    }

    private static void vertex(PoseStack.Pose last, VertexConsumer vertices, float x, float y, float z,
                               float u, float v, int argb, float nx, float nz) {
        vertices.addVertex(last, x, y, z).setColor(argb).setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(last, nx, 0, nz);
    }
}
