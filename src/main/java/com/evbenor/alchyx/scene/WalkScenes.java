package com.evbenor.alchyx.scene;

import com.evbenor.alchyx.AlchyX;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The walk-into-scene layer. The server records a walk and sends the client a
 * {@linkplain WalkPayload walk order}; the client reports its arrival with an
 * {@link ArrivePayload}, and the scene's registered {@link ArriveHandler} runs.
 *
 * <p>While a walk lasts, or while a player is {@linkplain #hold held}, the
 * player has no physics and in-wall damage is cancelled. A walk that gets no
 * arrival report expires after {@link #WALK_TICKS} ticks.
 */
@EventBusSubscriber(modid = "alchyx")
public final class WalkScenes {

    private static final int WALK_TICKS = 400; // 20s ceiling — the arrival report cancels it

    /** One registered scene's arrival behaviour. */
    public interface ArriveHandler {
        /** The player's walk to {@code anchor} has arrived. */
        void arrived(ServerPlayer player, BlockPos anchor);
    }

    /**
     * All three maps are keyed by player UUID, so each player has at most one walk and one hold
     * flag.
     */
    private static final Map<Identifier, ArriveHandler> HANDLERS = new HashMap<>();
    private static final Map<UUID, Walk> WALKS = new HashMap<>();
    private static final Set<UUID> HELD = new HashSet<>();

    private WalkScenes() {
    }

    /** Client-side hook run when a walk order arrives. */
    public static Consumer<WalkPayload> clientStart = payload -> {};

    /** Attach arrival behaviour to a scene. */
    public static void onArrive(Identifier scene, ArriveHandler handler) {
        // A second registration for the same scene replaces the first handler.
        HANDLERS.put(scene, handler);
    }

    /** Start a walk for {@code player} to the scene's {@code anchor} and send the order to the client. */
    public static void walk(ServerPlayer player, Identifier scene, BlockPos anchor, Vec3 spot,
                            float faceYaw, BlockPos min, BlockPos max, int... extra) {
        // A new walk replaces any walk in progress. An arrival report for the old scene or anchor
        // then no longer matches and is ignored.
        WALKS.put(player.getUUID(), new Walk(scene, anchor, player.level().getGameTime() + WALK_TICKS));
        List<Integer> bands = new ArrayList<>();
        // The varargs are boxed into a list for the VarInt list codec. With no extras, an empty
        // list is sent.
        for (int band : extra) bands.add(band);
        PacketDistributor.sendToPlayer(player, new WalkPayload(
                scene, anchor, spot.x, spot.y, spot.z, faceYaw, min, max, bands));
    }

    /** True while the player has a walk in progress. */
    public static boolean walking(ServerPlayer player) {
        return WALKS.containsKey(player.getUUID());
    }

    /**
     * Keep the player parked on a scene's own authority: the held player has no
     * physics and cannot be hurt in walls until {@code held} is cleared.
     */
    public static void hold(ServerPlayer player, boolean held) {
        if (held) HELD.add(player.getUUID());
        else HELD.remove(player.getUUID());
    }

    /** The client reports arrival; only a report matching the current walk counts. */
    private static void arrived(ServerPlayer player, ArrivePayload payload) {
        Walk walk = WALKS.get(player.getUUID());
        // Both the scene and the anchor must match the recorded walk, so a report for an earlier
        // or different walk changes nothing.
        if (walk == null || !walk.scene().equals(payload.scene())
                || !walk.anchor().equals(payload.anchor())) {
            return; // not walking there; ignore
        }
        // The walk is removed before the handler runs, so a handler that starts a new walk keeps
        // it.
        WALKS.remove(player.getUUID());
        ArriveHandler handler = HANDLERS.get(walk.scene());
        // A scene with no registered handler just ends the walk.
        if (handler != null) handler.arrived(player, walk.anchor());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Walk walk = WALKS.get(player.getUUID());
        // The comparison is strict, so the walk stays active through the tick equal to its
        // deadline. With WALK_TICKS of 400, that is 401 game ticks at most.
        if (walk != null && player.level().getGameTime() > walk.until()) {
            // Timed out without an arrival report: drop the walk.
            WALKS.remove(player.getUUID());
            walk = null;
        }
        // This is reapplied on every tick while a walk or hold lasts.
        if (walk != null || HELD.contains(player.getUUID())) {
            // Park the body: no physics while walking or held.
            player.noPhysics = true;
        }
    }

    /** No suffocation damage while walking or held. */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only in-wall damage is cancelled; every other source still hurts a walking or held
        // player.
        if (event.getSource().is(DamageTypes.IN_WALL)
                && (WALKS.containsKey(player.getUUID()) || HELD.contains(player.getUUID()))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out clears both the walk and the hold, so a player who rejoins starts free.
        WALKS.remove(event.getEntity().getUUID());
        HELD.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the payload protocol version, and both sides must register the same version.
        PayloadRegistrar registrar = event.registrar("1");
        // The client hook does nothing until client code replaces it.
        registrar.playToClient(WalkPayload.TYPE, WalkPayload.STREAM_CODEC, (payload, ctx) -> clientStart.accept(payload));
        registrar.playToServer(ArrivePayload.TYPE, ArrivePayload.STREAM_CODEC, (payload, ctx) -> {
            // Only reports from a server player are handled.
            if (ctx.player() instanceof ServerPlayer player) arrived(player, payload);
        });
    }

    private record Walk(Identifier scene, BlockPos anchor, long until) {
    }

    /**
     * The walk order: which scene, its anchor, a start position and facing, the
     * scene's volume ({@code min}..{@code max}) and any extra scene-specific ints.
     */
    public record WalkPayload(Identifier scene, BlockPos anchor,
                              double x, double y, double z, float faceYaw,
                              BlockPos min, BlockPos max,
                              List<Integer> extra) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<WalkPayload> TYPE =
                new CustomPacketPayload.Type<>(AlchyX.id("scene_walk"));
        private static final StreamCodec<ByteBuf, List<Integer>> INTS =
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());
        /**
         * Writer and reader must keep the same field order, type for type. A change to one needs
         * the same change in the other.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WalkPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    Identifier.STREAM_CODEC.encode(buf, payload.scene());
                    BlockPos.STREAM_CODEC.encode(buf, payload.anchor());
                    buf.writeDouble(payload.x());
                    buf.writeDouble(payload.y());
                    buf.writeDouble(payload.z());
                    buf.writeFloat(payload.faceYaw());
                    BlockPos.STREAM_CODEC.encode(buf, payload.min());
                    BlockPos.STREAM_CODEC.encode(buf, payload.max());
                    INTS.encode(buf, payload.extra());
                },
                buf -> new WalkPayload(Identifier.STREAM_CODEC.decode(buf), BlockPos.STREAM_CODEC.decode(buf),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(),
                        BlockPos.STREAM_CODEC.decode(buf), BlockPos.STREAM_CODEC.decode(buf),
                        INTS.decode(buf)));
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The client's report that the walk reached the scene's anchor. */
    public record ArrivePayload(Identifier scene, BlockPos anchor) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ArrivePayload> TYPE =
                new CustomPacketPayload.Type<>(AlchyX.id("scene_arrive"));
        /**
         * Scene is encoded first, then anchor, in constructor argument order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArrivePayload> STREAM_CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC, ArrivePayload::scene,
                BlockPos.STREAM_CODEC, ArrivePayload::anchor,
                ArrivePayload::new);
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
