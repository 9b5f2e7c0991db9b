package com.evbenor.alchyx.client.miniature;

import com.evbenor.alchyx.miniature.BoxWatch;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.Identifier;

/**
 * Shared drawing of a box mesh and the request for a box from the server.
 */
public final class Miniatures {

    private Miniatures() {
    }

    /**
     * Draw a resolved box: its solid, cutout and translucent layers, then the
     * blocks drawn as items, then the puppets.
     */
    public static void submit(
            PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera,
            BoxMesh mesh, int light, List<Puppets.Prepared> figures
    ) {
        // An empty layer submits nothing. Each non-empty layer gets its own render type, with the
        // same light on every face.
        if (!mesh.solid.isEmpty()) {
            collector.submitCustomGeometry(poseStack, RenderTypes.solidMovingBlock(),
                    (pose, buffer) -> mesh.solid.emit(pose, buffer, light));
        }
        if (!mesh.cutout.isEmpty()) {
            collector.submitCustomGeometry(poseStack, RenderTypes.cutoutMovingBlock(),
                    (pose, buffer) -> mesh.cutout.emit(pose, buffer, light));
        }
        if (!mesh.translucent.isEmpty()) {
            collector.submitCustomGeometry(poseStack, RenderTypes.translucentMovingBlock(),
                    (pose, buffer) -> mesh.translucent.emit(pose, buffer, light));
        }
        for (BoxMesh.ItemCell cell : mesh.items) {
            poseStack.pushPose();
            // Centred in its cell and turned about the vertical axis by the facing's rotation.
            poseStack.translate(cell.x() + 0.5, cell.y() + 0.5, cell.z() + 0.5);
            poseStack.mulPose(Axis.YP.rotationDegrees(cell.turn()));
            cell.item().submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        // Live puppets last, after the static parts.
        for (Puppets.Prepared prepared : figures) {
            poseStack.pushPose();
            // The pose stack alone places each puppet in box space, so the dispatcher is given a
            // zero offset.
            poseStack.translate(prepared.x(), prepared.y(), prepared.z());
            Minecraft.getInstance().getEntityRenderDispatcher()
                    .submit(prepared.state(), camera, 0, 0, 0, poseStack, collector);
            poseStack.popPose();
        }
    }

    /**
     * Ask the server for a box, saying whether the client already holds one
     * for this key.
     */
    public static void request(Identifier kind, GlobalPos key) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Without a connection, the request is dropped and is not retried here.
        if (connection != null) {
            connection.send(new ServerboundCustomPayloadPacket(
                    new BoxWatch.Request(kind, key, BoxWatch.clientBox(key) != null)));
        }
    }

}
