// Stand-in for the game's MinecraftServer: the integrated server of the single-player model.
package net.minecraft.server;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jspecify.annotations.Nullable;

/** One overworld, a player list, the command dispatcher and the loaded data packs. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final List<Path> packs;
    private int tickCount;
    /** The integrated client, told of block and menu changes; none on a bare server. */
    public Listener client = new Listener() { };

    public MinecraftServer(List<Path> packs) {
        this.packs = List.copyOf(packs);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    /** Loads the data and fills the command dispatcher, as a starting server does. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        reloadResources();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** The data packs' advancements. */
    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs a task after the current tick or action, as the server thread's queue does. */
    public void execute(Runnable task) {
        // Tasks always wait here for runTasks, which tick calls after the post-tick event; the
        // game's execute runs a task at once when it is called on the server thread itself.
        tasks.add(task);
    }

    public void runTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runTasks();
        tickCount++;
    }

    /** Joins a player to the overworld, as a connection does, and sends it the data. */
    public ServerPlayer addPlayer(String name) {
        return addPlayer(name, new Connection(true));
    }

    /** Joins a player over a connection: the integrated client's own (in memory) or a remote one. */
    public ServerPlayer addPlayer(String name, Connection connection) {
        ServerPlayer player = new ServerPlayer(this, overworld(), name);
        // The position set below is fixed in this stub, unlike the game, which places a joining
        // player at its saved position or around the level's spawn.
        player.connection = new ServerGamePacketListenerImpl(connection);
        // Players start at the world spawn.
        player.setPos(0.5, 64, 0.5);
        playerList.add(player);
        overworld().addPlayer(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: the logout event, then it is gone from the list and the level. */
    public void removePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.getPlayers().remove(player);
        player.level().players().remove(player);
        player.discard();
    }

    /** Reads tags and every reload listener's folder from the classpath and the pack folders. */
    public void reloadResources() {
        ResourceManager manager = new ResourceManager("data", packs);
        loadTags(manager, BuiltInRegistries.BLOCK, "block");
        loadTags(manager, BuiltInRegistries.ITEM, "item");
        loadTags(manager, BuiltInRegistries.FLUID, "fluid");
        advancements.reload(manager);
        Map<Identifier, ReloadListener> listeners = new LinkedHashMap<>();
        NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent(listeners));
        listeners.values().forEach(listener -> listener.reload(manager));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    /** {@code data/<ns>/tags/<folder>/<name>.json}: {"values": ["ns:id", "#ns:other_tag"]}. */
    private static <T> void loadTags(ResourceManager manager, Registry<T> registry, String folder) {
        Map<Identifier, List<String>> raw = new HashMap<>();
        manager.listResources("tags/" + folder, name -> name.endsWith(".json")).forEach((file, path) -> {
            String name = file.getPath().substring(folder.length() + 6, file.getPath().length() - 5);
            try {
                List<String> values = raw.computeIfAbsent(file.withPath(name), k -> new ArrayList<>());
                // A file's replace flag is ignored and all files for one tag are merged; entries
                // written as objects with an id, which the game accepts, fail getAsString here, so
                // the error is logged and that file's later entries are dropped.
                JsonParser.parseString(Files.readString(path)).getAsJsonObject().getAsJsonArray("values")
                        .forEach(v -> values.add(v.getAsString()));
            } catch (IOException | RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).error("Couldn't read tag {}: {}", file, e.toString());
            }
        });
        Map<Identifier, List<T>> resolved = new HashMap<>();
        raw.keySet().forEach(id -> resolved.put(id, resolve(registry, raw, id, new ArrayList<>())));
        registry.bindTags(resolved);
    }

    private static <T> List<T> resolve(Registry<T> registry, Map<Identifier, List<String>> raw, Identifier id, List<Identifier> seen) {
        List<T> out = new ArrayList<>();
        if (seen.contains(id)) return out;
        seen.add(id);
        // Ids the registry lacks and tags reached again through a cycle are dropped silently here,
        // where the game refuses to load such a tag.
        for (String value : raw.getOrDefault(id, List.of())) {
            if (value.startsWith("#")) out.addAll(resolve(registry, raw, Identifier.parse(value.substring(1)), seen));
            else registry.getOptional(Identifier.parse(value)).ifPresent(out::add);
        }
        return out;
    }

    public void stop() {
        // Only the two events are posted here; the game's shutdown also saves and closes the
        // levels and disconnects the players between them.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    public void blockUpdated(ServerLevel level, BlockPos pos) {
        client.blockUpdated(level, pos);
    }

    public void menuOpened(ServerPlayer player, MenuProvider provider, AbstractContainerMenu menu, RegistryFriendlyByteBuf extraData) {
        client.menuOpened(player, provider, menu, extraData);
    }

    /** What the integrated client hears from the server. */
    public interface Listener {
        default void blockUpdated(ServerLevel level, BlockPos pos) {
        }

        default void menuOpened(ServerPlayer player, MenuProvider provider, AbstractContainerMenu menu, RegistryFriendlyByteBuf extraData) {
        }
    }
}
