// Stand-in for the game's Minecraft: the client of the single-player model. It joins the integrated
// server's world with a copy of its level and a local player, ticks after each server tick and
// draws a frame after each client tick.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/** The client: its level and player while a world is joined, the open screen, the HUD and the renderers. */
public class Minecraft implements MinecraftServer.Listener {
    private static final Minecraft INSTANCE = new Minecraft();
    /** Client ticks run 50 ms apart on the client's clock, as at 20 ticks per second. */
    private static final long TICK_NANOS = 50_000_000L;
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    public @Nullable HitResult hitResult;
    public @Nullable MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** Where the pointer rests, in GUI pixels. */
    public int mouseX;
    public int mouseY;
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final Map<Identifier, ReloadListener> reloadListeners = new LinkedHashMap<>();
    private ResourceManager resourceManager = new ResourceManager("assets", java.util.List.of());
    private @Nullable IEventBus modBus;
    private @Nullable IntegratedServer server;
    private @Nullable ServerPlayer serverPlayer;
    private @Nullable Entity cameraEntity;
    /** Where the player stood and looked when the two sides last agreed, to tell which side moved it. */
    private @Nullable Spot synced;
    private long clock = System.nanoTime();
    /** Frames are drawn right after a tick: one tick since the last frame, none of the next one yet. */
    private final DeltaTracker deltaTracker = new DeltaTracker() {
        @Override
        public float getGameTimeDeltaTicks() {
            return 1;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return 0;
        }
    };

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The client's start: the client registration events, posted once after the mods are constructed. */
    public void registerClient(IEventBus modBus) {
        this.modBus = modBus;
        modBus.post(new RegisterClientExtensionsEvent(gameRenderer.blockExtensions));
        modBus.post(new RegisterBlockStateModels());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterGuiLayersEvent(gui.layers));
        modBus.post(new AddClientReloadListenersEvent(reloadListeners));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(gameRenderer.blockEntityRenderers));
        modBus.post(new RegisterRenderStateModifiersEvent(gameRenderer.avatarModifiers));
    }

    /**
     * Joins a freshly started integrated server as a player named {@code name}: loads the client's
     * resources (the classpath's assets and the server's pack folders), makes the client level and
     * the local player, then has the server add its side of the player. Returns that server player.
     */
    public ServerPlayer joinWorld(IntegratedServer server, String name) {
        if (modBus == null) throw new IllegalStateException("The client was not registered: load the mods for Dist.CLIENT first");
        setScreen(null);
        this.server = server;
        server.client = this;
        resourceManager = new ResourceManager("assets", server.packs());
        reloadListeners.values().forEach(listener -> listener.reload(resourceManager));
        modelManager.reload(resourceManager);
        modBus.post(new ModelEvent.BakingCompleted());
        gameRenderer.buildRenderers(modBus);
        clock = 0;
        Util.timeSource = () -> clock;
        if (level != null) level.unload();
        level = new ClientLevel(server.overworld().dimension());
        player = new LocalPlayer(this, level, name);
        level.addFreshEntity(player);
        cameraEntity = player;
        hitResult = null;
        // What this server sends over its in-memory connection reaches this client's player; a
        // player on a network connection would have a client of its own.
        PacketDistributor.clientOf = sent -> sent.getServer() == server && sent.connection.getConnection().isMemoryConnection()
                ? player : null;
        serverPlayer = server.addPlayer(name);
        player.connection = new ClientPacketListener(serverPlayer);
        gameMode = new MultiPlayerGameMode(serverPlayer);
        player.setPos(serverPlayer.position());
        synced = new Spot(player);
        ClientCommandHandler.init();
        // JEI starts its runtime for the joined world once the server has synced its data to the client.
        mezz.jei.api.Jei.join();
        return serverPlayer;
    }

    /** Leaves the world, as the pause menu's "Save and Quit" does: the client forgets the level and its player. */
    public void disconnect() {
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        if (level != null) level.unload();
        level = null;
        player = null;
        cameraEntity = null;
        gameMode = null;
        hitResult = null;
    }

    /** One client tick: the level, the player, the tick events; then a frame is drawn. */
    public void tick() {
        clock += TICK_NANOS;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null && player != null && server != null && serverPlayer != null) {
            syncPlayer();
            level.tick(server.overworld().getGameTime());
            player.tick();
        }
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame();
    }

    public void renderFrame() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(deltaTracker));
        gameRenderer.render(this, deltaTracker);
    }

    /** The client moves its player and tells the server; a move the server made (a teleport) comes back. */
    private void syncPlayer() {
        if (!new Spot(player).equals(synced)) {
            serverPlayer.setPos(player.position());
            serverPlayer.setYRot(player.getYRot());
            serverPlayer.setXRot(player.getXRot());
        } else if (!new Spot(serverPlayer).equals(synced)) {
            player.setPos(serverPlayer.position());
            player.setYRot(serverPlayer.getYRot());
            player.setXRot(serverPlayer.getXRot());
        }
        synced = new Spot(player);
        // The server sends the changed slots of the player's inventory, so the client holds what it holds.
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            ItemStack theirs = serverPlayer.getInventory().getItem(slot);
            if (!ItemStack.matches(theirs, player.getInventory().getItem(slot))) player.getInventory().setItem(slot, theirs.copy());
        }
        ItemStack offHand = serverPlayer.getItemInHand(InteractionHand.OFF_HAND);
        if (!ItemStack.matches(offHand, player.getItemInHand(InteractionHand.OFF_HAND))) {
            player.setItemInHand(InteractionHand.OFF_HAND, offHand.copy());
        }
    }

    /** Opens a screen (or closes the open one with null); closing a menu's screen closes the menu on both sides. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen instanceof AbstractContainerScreen<?> old && player != null && serverPlayer != null) {
            player.containerMenu = null;
            AbstractContainerMenu open = serverPlayer.containerMenu;
            if (open != null && open.containerId == old.getMenu().containerId) serverPlayer.containerMenu = null;
        }
        this.screen = screen;
        if (screen != null) screen.init(this, GameRenderer.GUI_WIDTH, GameRenderer.GUI_HEIGHT);
    }

    /** A block the server changed: the client's copy takes its state, and its block entity the entity's update data. */
    @Override
    public void blockUpdated(ServerLevel changed, BlockPos pos) {
        if (level == null || changed.getServer() != server || changed.dimension() != level.dimension()) return;
        level.setBlock(pos, changed.getBlockState(pos), Block.UPDATE_ALL);
        BlockEntity theirs = changed.getBlockEntity(pos);
        BlockEntity mine = level.getBlockEntity(pos);
        if (theirs != null && mine != null && theirs.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket data) {
            mine.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data.tag()));
        }
    }

    /**
     * The server opened a menu for the player: the client builds its own copy from the menu type and
     * the extra data, the server's copy sends its slots and data to it, and the type's screen opens.
     */
    @Override
    public void menuOpened(ServerPlayer opener, MenuProvider provider, AbstractContainerMenu menu, RegistryFriendlyByteBuf extraData) {
        if (opener != serverPlayer || player == null) return;
        AbstractContainerMenu mine = menu.getType().create(menu.containerId, player.getInventory(), extraData);
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu from, int slot, ItemStack stack) {
                mine.setItem(slot, stack);
            }

            @Override
            public void sendDataChange(AbstractContainerMenu from, int id, int value) {
                mine.setData(id, value);
            }
        });
        menu.broadcastChanges();
        player.containerMenu = mine;
        setScreen(MenuScreens.create(mine, player.getInventory(), provider.getDisplayName()));
    }

    /** The entity the camera follows: the player unless something else is watched. */
    public @Nullable Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public @Nullable ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public @Nullable IntegratedServer getSingleplayerServer() {
        return server;
    }

    /** A single-player game pauses while a pausing screen (the pause menu) is open; the stand-in has none. */
    public boolean isPaused() {
        return false;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** The client's resource packs: assets from the classpath and the pack folders. */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** A player's place and look. */
    private record Spot(Vec3 position, float yRot, float xRot) {
        Spot(Entity entity) {
            this(entity.position(), entity.getYRot(), entity.getXRot());
        }
    }
}
