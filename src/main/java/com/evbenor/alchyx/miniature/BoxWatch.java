package com.evbenor.alchyx.miniature;

import com.evbenor.alchyx.AlchyX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jspecify.annotations.Nullable;

/**
 * Demand-driven delivery of block regions to clients. A client asks for a key of some kind;
 * the kind's {@link Resolver} turns it into a {@link Source} (dimension + world box), which
 * is captured server-side. While someone keeps asking, the region is recaptured on block
 * changes (and periodically as a backstop) and re-sent whenever its content hash moves.
 * Sources with figures also get a {@link Figure} stream alongside.
 */
@EventBusSubscriber(modid = "alchyx")
public final class BoxWatch {

    /** Server side: which box a key of this kind names, null when it's gone. */
    @FunctionalInterface
    public interface Resolver {
        @Nullable Source resolve(ServerPlayer watcher, GlobalPos id);
    }

    /**
     * A kind with no resolver is answered as if its key named nothing.
     */
    private static final Map<Identifier, Resolver> RESOLVERS = new ConcurrentHashMap<>();

    // Server ticks: how often changed regions get recaptured, and how often every watched
    // region is recaptured as a backstop for changes the event tap misses.
    private static final int CHECK_EVERY = 10;
    /**
     * Checks run only on multiples of CHECK_EVERY, so exactly one check in every 200 ticks is
     * full: tick 400 is full, tick 410 is not.
     */
    private static final int FULL_CHECK_EVERY = 200;
    // How often figures are gathered and sent.
    public static final int FIGURES_EVERY = 4;
    // A watch that stopped being asked for expires after this many ticks.
    private static final int WATCH_TICKS = 15 * 20;
    // Most figures gathered or read for one region.
    private static final int MAX_FIGURES = 48;

    /**
     * Server side. Watches are per player and per key, and several keys may share an equal Source
     * and so one Entry.
     */
    private static final Map<UUID, Map<GlobalPos, Watch>> WATCHES = new HashMap<>();
    private static final Map<Source, Entry> ENTRIES = new HashMap<>();
    // Keys per player whose last figure batch was not empty, so one empty batch still
    // follows when the figures go away.
    private static final Map<UUID, Set<GlobalPos>> SHOWN_FIGURES = new HashMap<>();

    /**
     * Client side, holding whatever the server last sent for each request key.
     */
    private static final Map<GlobalPos, BlockBox> CLIENT_BOXES = new ConcurrentHashMap<>();
    private static final Map<GlobalPos, List<Figure>> CLIENT_FIGURES = new ConcurrentHashMap<>();

    private BoxWatch() {}

    /** Registers the resolver for a kind of key. */
    public static void register(Identifier kind, Resolver resolver) {
        RESOLVERS.put(kind, resolver);
    }

    /** The last box received for a key, null if none. */
    public static @Nullable BlockBox clientBox(GlobalPos id) {
        return CLIENT_BOXES.get(id);
    }

    /** The last figures received for a key, empty if none. */
    public static List<Figure> clientFigures(GlobalPos id) {
        return CLIENT_FIGURES.getOrDefault(id, List.of());
    }

    /** Drops what the client holds for a key. */
    public static void clientForget(GlobalPos id) {
        CLIENT_BOXES.remove(id);
        CLIENT_FIGURES.remove(id);
    }

    /** Drops everything the client holds. */
    public static void clientClear() {
        CLIENT_BOXES.clear();
        CLIENT_FIGURES.clear();
    }

    public record Source(ResourceKey<Level> dimension, BlockPos min, BlockPos max, boolean trimmed,
                         boolean figures) {
        /**
         * Inclusive on both ends, matching capture().
         */
        private boolean contains(BlockPos pos) {
            return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }
    }

    private static final class Entry {
        /**
         * Box and hash are always replaced together, so the hash describes the box that would be
         * sent.
         */
        private BlockBox box;
        private int hash;
        private boolean changed;  // a block change may have reached the region

        private Entry(BlockBox box) {
            this.box = box;
            this.hash = box.contentHash();
        }
    }

    /**
     * sentHash is the content hash the player was last sent for this key. asked is the server tick
     * of the last request and drives expiry.
     */
    private record Watch(Source source, int sentHash, long asked) {}

    /** The ask for a key of a kind, with whether the client already holds a box for it. */
    public record Request(Identifier kind, GlobalPos key, boolean have) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Request> TYPE = new CustomPacketPayload.Type<>(AlchyX.id("box_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> STREAM_CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC, Request::kind,
                GlobalPos.STREAM_CODEC, Request::key,
                ByteBufCodecs.BOOL, Request::have,
                Request::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A (re)captured box for a key; an empty box means the key names nothing. */
    public record Box(GlobalPos key, BlockBox box) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Box> TYPE = new CustomPacketPayload.Type<>(AlchyX.id("box"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Box> STREAM_CODEC = StreamCodec.<RegistryFriendlyByteBuf, Box>of(
                (buffer, value) -> {
                    GlobalPos.STREAM_CODEC.encode(buffer, value.key);
                    value.box.write(buffer);
                },
                buffer -> new Box(GlobalPos.STREAM_CODEC.decode(buffer), BlockBox.read(buffer))
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The current figures of a key's region; an empty list clears them. */
    public record Figures(GlobalPos key, List<Figure> figures) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Figures> TYPE = new CustomPacketPayload.Type<>(AlchyX.id("box_figures"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Figures> STREAM_CODEC = StreamCodec.<RegistryFriendlyByteBuf, Figures>of(
                (buffer, value) -> {
                    GlobalPos.STREAM_CODEC.encode(buffer, value.key);
                    buffer.writeVarInt(value.figures.size());
                    for (Figure figure : value.figures) figure.write(buffer);
                },
                buffer -> {
                    GlobalPos key = GlobalPos.STREAM_CODEC.decode(buffer);
                    int count = Math.min(buffer.readVarInt(), MAX_FIGURES);
                    List<Figure> figures = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) figures.add(Figure.read(buffer));
                    return new Figures(key, figures);
                }
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(Request.TYPE, Request.STREAM_CODEC, (request, context) -> {
            // Requests are answered only for server players.
            if (context.player() instanceof ServerPlayer watcher) answer(watcher, request);
        });
        registrar.playToClient(Box.TYPE, Box.STREAM_CODEC, (box, context) -> {
            CLIENT_BOXES.put(box.key(), box.box());
            if (box.box().isEmpty()) CLIENT_FIGURES.remove(box.key());  // figures go with an emptied box
        });
        registrar.playToClient(Figures.TYPE, Figures.STREAM_CODEC, (figures, context) ->
                CLIENT_FIGURES.put(figures.key(), figures.figures()));
    }

    private static void answer(ServerPlayer player, Request request) {
        Resolver resolver = RESOLVERS.get(request.kind());
        Source source = resolver == null ? null : resolver.resolve(player, request.key());
        Map<GlobalPos, Watch> watches = WATCHES.computeIfAbsent(player.getUUID(), id -> new HashMap<>());
        if (source == null) {
            // A vanished key gets an empty box and cleared figures only if it was being watched or
            // the client says it holds a box. Repeated asks for an unknown key stay silent.
            if (watches.remove(request.key()) != null || request.have()) {
                PacketDistributor.sendToPlayer(player, new Box(request.key(), BlockBox.empty()));
                PacketDistributor.sendToPlayer(player, new Figures(request.key(), List.of()));
            }
            return;
        }
        MinecraftServer server = player.level().getServer();
        ServerLevel level = server.getLevel(source.dimension());
        // With an unloaded or unknown dimension there is no reply, and any existing watch keeps
        // its old source and ask tick.
        if (level == null) return;

        Entry entry = ENTRIES.get(source);
        if (entry == null) {
            // The first request for a Source captures it right away. Later requests, from any
            // player, reuse the entry until the tick loop recaptures it.
            entry = new Entry(BlockBox.capture(level, source.min(), source.max(), source.trimmed()));
            ENTRIES.put(source, entry);
        }
        // The box needn't be re-sent only if the client holds one and the watch still points
        // at the same source with the same content.
        Watch watch = watches.get(request.key());
        boolean same = request.have() && watch != null && watch.source.equals(source)
                && watch.sentHash == entry.hash;
        // A key that changed its source to one without figures gets its old figures cleared.
        if (watch != null && !watch.source.equals(source) && !source.figures()) {
            PacketDistributor.sendToPlayer(player, new Figures(request.key(), List.of()));
        }
        // Refreshing asked keeps the watch alive. The recorded hash is what the client holds after
        // this answer, whether it was just sent or already held.
        watches.put(request.key(), new Watch(source, entry.hash, server.getTickCount()));
        if (!same) PacketDistributor.sendToPlayer(player, new Box(request.key(), entry.box));
    }

    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        // Every block notification scans all entries. Dimension keys are interned, so comparing
        // them by reference is enough.
        if (ENTRIES.isEmpty() || !(event.getLevel() instanceof ServerLevel level)) return;
        for (Map.Entry<Source, Entry> entry : ENTRIES.entrySet()) {
            if (entry.getKey().dimension() == level.dimension() && entry.getKey().contains(event.getPos())) {
                entry.getValue().changed = true;
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        if (WATCHES.isEmpty()) return;
        // Figures run every 4 ticks, independently of the 10-tick check and expiry below.
        if (now % FIGURES_EVERY == 0) sendFigures(server);
        if (now % CHECK_EVERY != 0) return;
        boolean full = now % FULL_CHECK_EVERY < CHECK_EVERY;

        // Expire, then recapture the live regions and push what moved.
        Set<Source> watched = new HashSet<>();
        Iterator<Map.Entry<UUID, Map<GlobalPos, Watch>>> players = WATCHES.entrySet().iterator();
        while (players.hasNext()) {
            Map.Entry<UUID, Map<GlobalPos, Watch>> entry = players.next();
            // An offline player's watches are dropped at once. sendFigures later trims their shown
            // set.
            if (server.getPlayerList().getPlayer(entry.getKey()) == null) {
                players.remove();
                continue;
            }
            // A watch last asked at tick 1000 is older than 300 ticks from tick 1310 on, so the
            // check at 1310 drops it.
            entry.getValue().values().removeIf(watch -> now - watch.asked > WATCH_TICKS);
            // Only sources someone still watches are recaptured, and only their entries are kept.
            for (Watch watch : entry.getValue().values()) watched.add(watch.source);
            if (entry.getValue().isEmpty()) players.remove();
        }
        ENTRIES.keySet().retainAll(watched);

        for (Source source : watched) {
            Entry entry = ENTRIES.get(source);
            if (entry == null || (!full && !entry.changed)) continue;
            ServerLevel level = server.getLevel(source.dimension());
            // The changed flag stays set, so the next check retries.
            if (level == null || !loaded(level, source)) continue;  // will re-check once whole
            // The flag is cleared before capturing, so a notification arriving later marks the
            // entry again.
            entry.changed = false;
            entry.box = BlockBox.capture(level, source.min(), source.max(), source.trimmed());
            entry.hash = entry.box.contentHash();
        }

        // A recapture with identical content keeps the same hash and sends nothing.
        for (Map.Entry<UUID, Map<GlobalPos, Watch>> entry : WATCHES.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) continue;
            for (Map.Entry<GlobalPos, Watch> watching : entry.getValue().entrySet()) {
                Watch watch = watching.getValue();
                Entry moved = ENTRIES.get(watch.source);
                if (moved == null || moved.hash == watch.sentHash) continue;
                // sentHash moves before the send, and asked is kept, so server pushes never extend
                // a watch.
                watching.setValue(new Watch(watch.source, moved.hash, watch.asked));
                PacketDistributor.sendToPlayer(player, new Box(watching.getKey(), moved.box));
            }
        }
    }

    /** Gathers the figures of every watched region that has them (once per region) and sends
     *  each batch to its watchers; an empty batch is sent only once after a non-empty one. */
    private static void sendFigures(MinecraftServer server) {
        Map<Source, List<Figure>> gathered = new HashMap<>();
        for (Map.Entry<UUID, Map<GlobalPos, Watch>> entry : WATCHES.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) continue;
            Set<GlobalPos> shown = SHOWN_FIGURES.computeIfAbsent(entry.getKey(), id -> new HashSet<>());
            for (Map.Entry<GlobalPos, Watch> watching : entry.getValue().entrySet()) {
                Source source = watching.getValue().source;
                if (!source.figures()) continue;
                ServerLevel level = server.getLevel(source.dimension());
                if (level == null || !loaded(level, source)) continue;
                // Each source is gathered at most once per call, and every watcher of an equal
                // source gets the same list.
                List<Figure> figures = gathered.computeIfAbsent(source,
                        key -> Figure.gather(level, source.min(), source.max(), MAX_FIGURES));
                if (figures.isEmpty()) {
                    // An empty batch goes out only if this key showed figures last time. Removing
                    // the key makes it a single clearing batch.
                    if (!shown.remove(watching.getKey())) continue;
                } else shown.add(watching.getKey());
                PacketDistributor.sendToPlayer(player, new Figures(watching.getKey(), figures));
            }
        }
        // Forget players who no longer watch anything.
        SHOWN_FIGURES.keySet().retainAll(WATCHES.keySet());
    }

    private static boolean loaded(ServerLevel level, Source source) {
        // The arithmetic shift floors negative coordinates: block x -1 is chunk -1, and block x 15
        // is chunk 0.
        for (int cx = source.min().getX() >> 4; cx <= source.max().getX() >> 4; cx++) {
            for (int cz = source.min().getZ() >> 4; cz <= source.max().getZ() >> 4; cz++) {
                if (!level.hasChunk(cx, cz)) return false;
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These maps are static, so without this, watches and entries from one server would carry
        // into the next one started in the same process.
        WATCHES.clear();
        ENTRIES.clear();
        SHOWN_FIGURES.clear();
    }
}
