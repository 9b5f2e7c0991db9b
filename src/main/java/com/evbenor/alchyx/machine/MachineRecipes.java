/*
 * Loads machine recipes from machine_recipe JSON in datapacks, keeps them in static volatile maps,
 * and sends them to clients. Each reload sorts the recipes by id, groups them by machine,
 * publishes unmodifiable copies and increments a generation counter that changes on every reload.
 * On datapack sync the server map is sent to the relevant players. The client handler stores what
 * it receives in a separate map, so the server-side maps and the client copy never mix.
 */
package com.evbenor.alchyx.machine;

import com.evbenor.alchyx.AlchyX;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Owner of every {@code machine_recipe} definition: loads them from datapacks
 * and syncs them to clients.
 */
@EventBusSubscriber(modid = "alchyx")
public final class MachineRecipes extends SimpleJsonResourceReloadListener<MachineRecipe> {
    /**
     * Replaced as a whole on each reload rather than mutated. Being volatile, a new map is visible
     * to readers on other threads.
     */
    private static volatile Map<Identifier, MachineRecipe> recipes = Map.of();
    /** Recipes grouped by machine, built once per reload. */
    private static volatile Map<Identifier, List<Map.Entry<Identifier, MachineRecipe>>> byMachine = Map.of();
    /** Bumped on every reload. */
    private static volatile int generation = 0;
    /** Client-side copy received over the network. */
    private static volatile Map<Identifier, MachineRecipe> client = Map.of();

    /**
     * Private because the only instance is created in onAddReloadListeners.
     */
    private MachineRecipes() {
        super(MachineRecipe.CODEC, FileToIdConverter.json("machine_recipe"));
    }

    @Override
    protected void apply(Map<Identifier, MachineRecipe> loaded, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // The TreeMap orders recipes by id, so each machine's list holds its recipes in id order.
        Map<Identifier, MachineRecipe> sorted = new TreeMap<>(loaded);
        Map<Identifier, List<Map.Entry<Identifier, MachineRecipe>>> grouped = new LinkedHashMap<>();
        for (var entry : sorted.entrySet()) {
            grouped.computeIfAbsent(entry.getValue().machine(), id -> new ArrayList<>())
                   .add(Map.entry(entry.getKey(), entry.getValue()));
        }
        recipes = Map.copyOf(sorted);
        byMachine = Map.copyOf(grouped);
        // Incremented after both maps are assigned, so a thread that reads the new count through
        // this volatile field also sees the new maps.
        generation++;
        AlchyX.LOGGER.info("AlchyX: loaded {} machine recipe(s) for {} machine(s)",
                recipes.size(), byMachine.size());
    }

    /** All loaded recipes. */
    public static Map<Identifier, MachineRecipe> all() {
        return recipes;
    }

    /** The recipe registered under {@code id}, or {@code null}. */
    public static MachineRecipe get(Identifier id) {
        // Returns null for an id that no recipe uses.
        return recipes.get(id);
    }

    /** The recipes for {@code machine}, one map lookup instead of a full scan. */
    public static List<Map.Entry<Identifier, MachineRecipe>> forMachine(Identifier machine) {
        // An unknown machine gets an empty list instead of null.
        return byMachine.getOrDefault(machine, List.of());
    }

    /** Reload counter, bumped on every reload. */
    public static int generation() {
        return generation;
    }

    /** The copy synced to the client. */
    public static Map<Identifier, MachineRecipe> client() {
        return client;
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
        // Registers a fresh listener each time the event fires.
        event.addListener(AlchyX.id("machine_recipes"), new MachineRecipes());
    }

    /** Sync payload carrying every loaded recipe as raw vanilla codec data. */
    public record Payload(Map<Identifier, MachineRecipe> recipes) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(AlchyX.id("machine_recipes"));

        /**
         * Encodes the whole id-to-recipe map with the same codec used for the JSON files, with
         * registry access for items and fluids.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC =
                ByteBufCodecs.fromCodecWithRegistriesTrusted(Codec.unboundedMap(Identifier.CODEC, MachineRecipe.CODEC))
                        .map(Payload::new, Payload::recipes);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Version "1" is the protocol string both sides must agree on for this payload.
        var registrar = event.registrar("1");
        // Replaces the whole client copy with an unmodifiable map.
        registrar.playToClient(Payload.TYPE, Payload.STREAM_CODEC, (payload, context) ->
                client = Map.copyOf(payload.recipes()));
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // One payload built from the current map is sent to every player the event lists.
        Payload payload = new Payload(recipes);
        event.getRelevantPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, payload));
    }
}
