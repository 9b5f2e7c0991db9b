// Stand-in for NeoForge's ClientPacketDistributor, holding only what this mod calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sends payloads from the client to the server it plays on. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send " + payload.type().id() + ": the client plays on no server");
        connection.send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload next : more) connection.send(new ServerboundCustomPayloadPacket(next));
    }
}
