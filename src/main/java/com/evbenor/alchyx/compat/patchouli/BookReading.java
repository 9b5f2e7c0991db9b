/*
 * Server side of book-read tracking: a client sends the id of an opened guide entry in a small
 * payload, and the server awards the matching advancement criterion.
 */
package com.evbenor.alchyx.compat.patchouli;

import com.evbenor.alchyx.AlchyX;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "alchyx")
public final class BookReading {
    public static final String PREFIX = "read:";

    private BookReading() {}

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The channel is version "1" and optional, so a peer without it can still connect; packets
        // go only from client to server.
        event.registrar("1").optional().playToServer(Payload.TYPE, Payload.STREAM_CODEC,
                (payload, ctx) -> {
                    // Nothing happens unless the sender is a server player.
                    if (ctx.player() instanceof ServerPlayer sp) markRead(sp, payload.entry());
                });
    }

    // awards every advancement that has a criterion for this entry
    public static void markRead(ServerPlayer player, Identifier entry) {
        // For entry alchyx:intro the criterion is "read:alchyx:intro"; an advancement must declare
        // that exact key to be awarded.
        String criterion = PREFIX + entry;
        // Every report scans all loaded advancements, so the cost grows with their number.
        for (AdvancementHolder adv : player.level().getServer().getAdvancements().getAllAdvancements())
            if (adv.value().criteria().containsKey(criterion))
                player.getAdvancements().award(adv, criterion);
    }

    public record Payload(Identifier entry) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(AlchyX.id("book_entry_read"));
        /**
         * The payload carries only the entry id, encoded with the standard identifier codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC =
                StreamCodec.composite(Identifier.STREAM_CODEC, Payload::entry, Payload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
