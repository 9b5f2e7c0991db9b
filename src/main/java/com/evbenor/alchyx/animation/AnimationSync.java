/*
 * Registers a server reload listener that resolves machine animations, then on each datapack sync
 * wraps the resolved list in one payload and sends it to each relevant player. On the client, the
 * payload handler passes the list to ClientAnimations.set, which replaces the whole cached map.
 * Each sync sends whatever MachineAnimations.resolved() holds at that moment.
 */
package com.evbenor.alchyx.animation;

import com.evbenor.alchyx.AlchyX;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The resolved animation timelines ride the datapack-sync pipeline into the client-side
 * {@link ClientAnimations} cache, repopulated on every sync.
 */
@EventBusSubscriber(modid = AlchyX.MODID)
public final class AnimationSync {

    private AnimationSync() {}

    /** The reload listener resolving the animations the payload carries. */
    @SubscribeEvent
    public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(AlchyX.id("machine_animations"), new MachineAnimations());
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Registers the payload under protocol version "1" as server-to-client only; each arriving
        // payload replaces the client cache rather than merging into it.
        event.registrar("1").playToClient(Payload.TYPE, Payload.STREAM_CODEC,
                (payload, context) -> ClientAnimations.set(payload.animations()));
    }

    /** Sends the resolved animations to every player the sync concerns. */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // The payload is built once and reused for every player, so all recipients of one sync get
        // the same list.
        Payload payload = new Payload(MachineAnimations.resolved());
        event.getRelevantPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, payload));
    }

    /** The resolved animations, whole-list, in one packet. */
    public record Payload(List<ResolvedAnimation> animations) implements CustomPacketPayload {

        public static final Type<Payload> TYPE = new Type<>(AlchyX.id("machine_animations"));

        /**
         * Encodes the record through ResolvedAnimation's list codec with registry access; map
         * converts between the bare list and the Payload record in both directions.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC =
                ByteBufCodecs.fromCodecWithRegistriesTrusted(ResolvedAnimation.CODEC.listOf())
                        .map(Payload::new, Payload::animations);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
