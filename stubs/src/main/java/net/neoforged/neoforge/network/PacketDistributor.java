// Stand-in for NeoForge's PacketDistributor: a real round trip through bytes to the client's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jspecify.annotations.Nullable;

/** Sends payloads from the server to players' clients. */
public final class PacketDistributor {
    /** The client player that receives what is sent to a server player; the host sets it. */
    public static Function<ServerPlayer, @Nullable Player> clientOf = player -> null;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(payload, true, clientOf.apply(player));
        for (CustomPacketPayload next : more) deliver(next, true, clientOf.apply(player));
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload,
                                                  CustomPacketPayload... more) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, more);
    }

    /** Encodes the payload with its registered codec, decodes it and runs the receiving side's handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, @Nullable Player receiver) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) PayloadRegistrar.entry(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        IPayloadHandler<T> handler = toClient ? entry.toClient() : entry.toServer();
        if (handler == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not received on that side");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, payload);
        T received = entry.codec().decode(buf);
        IPayloadContext context = () -> receiver;
        handler.handle(received, context);
    }
}
