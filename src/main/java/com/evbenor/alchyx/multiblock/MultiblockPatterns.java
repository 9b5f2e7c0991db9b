package com.evbenor.alchyx.multiblock;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.compat.patchouli.PatchouliMultiblocks;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jspecify.annotations.Nullable;

/**
 * Loads multiblock definitions from `data/<ns>/multiblock/*.json` and
 * serves them to both sides. Server side keeps the full set; clients
 * receive the same set over the payload below.
 */
@EventBusSubscriber(modid = "alchyx")
public final class MultiblockPatterns extends SimpleJsonResourceReloadListener<MultiblockPattern> {

    /**
     * Replaced as a whole, immutable map on each reload, so readers never see a partly built set.
     * This is the server-side view.
     */
    private static volatile Map<Identifier, MultiblockPattern> patterns = Map.of();
    /**
     * Client-side view, replaced only when a Payload arrives. It stays empty until the first sync.
     */
    private static volatile Map<Identifier, MultiblockPattern> client = Map.of();

    // Server-tracked: the largest horizontal |offset| any datapack pattern
    // declares, in chunks (rounded up). Recomputed on every reload.
    private static volatile int maxReachChunks = 1;

    /**
     * Only instantiated by the reload listener registration below.
     */
    private MultiblockPatterns() {
        super(MultiblockPattern.CODEC, FileToIdConverter.json("multiblock"));
    }

    public static @Nullable MultiblockPattern get(Identifier id) { return patterns.get(id); }
    public static Set<Identifier> ids() { return patterns.keySet(); }

    /** Returns the datapack pattern whose {@code coreBlock} is {@code block},
     *  or null when no pattern picks it. */
    public static @Nullable MultiblockPattern forCore(Block block) {
        // Returns the first match in map iteration order. If several patterns share a core block,
        // which one wins is not fixed across reloads.
        for (var p : patterns.values()) if (p.coreBlock() == block) return p;
        return null;
    }

    /** Maximum chunk radius any datapack pattern can reach on the X/Z axes:
     *  {@code ceil(maxOffset / 16)}, so a pattern at offset {@code ±17}
     *  contributes a 2-chunk radius. */
    public static int maxReachChunks() { return maxReachChunks; }

    @Override
    protected void apply(Map<Identifier, MultiblockPattern> loaded, ResourceManager manager, ProfilerFiller profiler) {
        patterns = Map.copyOf(loaded);
        // Starts at 0, not the field's initial 1, so an empty pattern set yields a reach of 0
        // chunks.
        int reach = 0;
        for (var p : loaded.values()) {
            var min = p.minOffset(); var max = p.maxOffset();
            // Negating the minimum turns negative offsets into distances. Only X and Z count,
            // because Y never crosses chunks. Example: min x = -17, max x = 3 gives 17.
            reach = Math.max(reach, Math.max(Math.max(-min.getX(), max.getX()),
                                              Math.max(-min.getZ(), max.getZ())));
        }
        // Convert "max block-offset reach" to "max chunk-offset reach".
        // ceil(reach / 16) — eg ±17 ⇒ 2.
        maxReachChunks = (reach + 15) >> 4;
        AlchyX.LOGGER.info("AlchyX: loaded {} multiblock pattern(s): {}", loaded.size(), loaded.keySet());
    }

    public static Map<Identifier, MultiblockPattern> client() { return client; }

    // ---- Sync ----

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // "1" = protocol version of the payload below.
        //
        // The client handler also hands the patterns to Patchouli when it is
        // loaded.
        event.registrar("1").playToClient(
                Payload.TYPE, Payload.STREAM_CODEC,
                (Payload payload, IPayloadContext context) -> {
                    // Runs on every sync, including on each later reload, so Patchouli is
                    // re-registered with the full current set each time.
                    client = Map.copyOf(payload.patterns());
                    // Keeps the Patchouli integration from being reached when that mod is absent.
                    if (ModList.get().isLoaded("patchouli")) {
                        PatchouliMultiblocks.register(client);
                    }
                });
    }

    /**
     * Fires both for a joining player and for all players after a reload, so clients stay in step
     * with `patterns`.
     */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // One payload is built and shared by every recipient.
        var payload = new Payload(patterns);
        event.getRelevantPlayers().forEach(p -> PacketDistributor.sendToPlayer(p, payload));
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(AlchyX.id("multiblock_patterns"), new MultiblockPatterns());
    }

    public record Payload(Map<Identifier, MultiblockPattern> patterns) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(AlchyX.id("multiblock_patterns"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC = ByteBufCodecs
                // Registry-aware codec so registry references in the patterns
                // survive the trip to the client.
                .fromCodecWithRegistriesTrusted(Codec.unboundedMap(Identifier.CODEC, MultiblockPattern.CODEC))
                .map(Payload::new, Payload::patterns);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
