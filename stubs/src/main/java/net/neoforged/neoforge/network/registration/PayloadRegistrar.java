// Stand-in for NeoForge's PayloadRegistrar: keeps each payload's codec and handlers.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jspecify.annotations.Nullable;

/** Registers payloads of one protocol version. */
public final class PayloadRegistrar {
    private static final Map<Identifier, Entry<?>> PAYLOADS = new HashMap<>();
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** Payloads that a connection without them may skip. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, null);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, null, handler);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, @Nullable IPayloadHandler<T> toClient,
            @Nullable IPayloadHandler<T> toServer) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        PAYLOADS.put(type.id(), new Entry<>(codec, toClient, toServer));
        return this;
    }

    /** The registration of a payload id, for the stand-in's network. */
    public static @Nullable Entry<?> entry(Identifier id) {
        return PAYLOADS.get(id);
    }

    /** A payload's codec and the handler of each side (null where it is not received). */
    public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                       @Nullable IPayloadHandler<T> toClient,
                                                       @Nullable IPayloadHandler<T> toServer) {
    }
}
