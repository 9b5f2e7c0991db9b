/*
 * Describes one growth event (emerge, sink or rise) for a single block and carries it from server
 * to client. The six fields are encoded in declaration order, with the block state sent as its
 * numeric id. send builds the payload and delivers it to every player tracking the chunk that
 * holds pos. The registered client handler forwards each payload to the static clientReceive hook,
 * so client code takes part only by replacing that field.
 */
package com.evbenor.alchyx.growth;

import com.evbenor.alchyx.AlchyX;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client growth events for one block: {@link #EMERGE},
 * {@link #SINK} or {@link #RISE}. The block state is sent as its registry id.
 */
public record GrowthPayload(
        int kind,
        Identifier style,
        BlockPos source,
        BlockPos pos,
        BlockState look,
        int distance) implements CustomPacketPayload {

    /**
     * Values for kind; the codec writes any int as a VAR_INT without checking it against these
     * three.
     */
    public static final int EMERGE = 0;
    public static final int SINK = 1;
    public static final int RISE = 2;

    /** Ticks for an emerge's flight. */
    public static final int FLY_TICKS = 20;
    /** Ticks for a sink's flight. */
    public static final int SINK_TICKS = 18;

    /** Ticks for a rise over {@code blocks} blocks: 60 for the first, 30 more for each further one. */
    public static int riseTicks(int blocks) {
        // Counts below 1 are treated as 1, so 0 or 1 block gives 60 ticks and 3 blocks gives 60 +
        // 2 * 30 = 120.
        return 60 + (Math.max(1, blocks) - 1) * 30;
    }

    public static final CustomPacketPayload.Type<GrowthPayload> TYPE =
            new CustomPacketPayload.Type<>(AlchyX.id("growth_part"));

    /**
     * The wire format is exactly this field order, so adding, removing or reordering a field
     * changes what both sides must agree on.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GrowthPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GrowthPayload::kind,
            Identifier.STREAM_CODEC, GrowthPayload::style,
            BlockPos.STREAM_CODEC, GrowthPayload::source,
            BlockPos.STREAM_CODEC, GrowthPayload::pos,
            ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY), GrowthPayload::look,
            ByteBufCodecs.VAR_INT, GrowthPayload::distance,
            GrowthPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Handler for received payloads; does nothing until the client replaces it. */
    public static Consumer<GrowthPayload> clientReceive = payload -> {};

    public static void send(ServerLevel level, int kind, Identifier style, BlockPos source, BlockPos pos, BlockState look, int distance) {
        // Immutable copies keep a mutable position passed in from changing the payload later;
        // recipients are chosen by pos, not by source.
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos),
                new GrowthPayload(kind, style, source.immutable(), pos.immutable(), look, distance));
    }

    @EventBusSubscriber(modid = "alchyx")
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
            // The lambda reads clientReceive each time a payload arrives, so a replacement
            // installed after registration still takes effect.
            event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                    (payload, context) -> clientReceive.accept(payload));
        }
    }
}
