package com.evbenor.alchyx.config;

import com.evbenor.alchyx.AlchyX;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends the common config files this mod shares to every remote player that joins, and again to
 * the online remote players whenever a shared file is reloaded on the server.
 *
 * <p>{@link #share} opts in per mod. A client applies the server's copy while connected and
 * reloads its own common configs from disk when it logs out. Players on the integrated server's
 * own connection are sent nothing.
 */
public final class CommonConfigSync {
    private CommonConfigSync() {}

    /** The names of the common config files shared with the players. */
    private static final Set<String> SHARED = ConcurrentHashMap.newKeySet();

    /** Opts a container's common configs in and relays them whenever they are reloaded. */
    public static void share(ModContainer mod) {
        // Only file names are kept; the listener relays reloads that come later.
        SHARED.addAll(ModConfigs.getConfigFileNames(mod.getModId(), ModConfig.Type.COMMON));
        mod.getEventBus().addListener(ModConfigEvent.Reloading.class, CommonConfigSync::onReloading);
    }

    /** A common config relayed to the players: the file name and the raw contents it holds. */
    public record Payload(String file, byte[] contents) implements CustomPacketPayload {
        public static final Type<Payload> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("alchyx", "common_config"));

        /**
         * The file name is written before the contents; the client reads them in the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Payload::file,
                ByteBufCodecs.BYTE_ARRAY, Payload::contents,
                Payload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** In-memory connections only wrap the integrated server and its client, the two being one game. */
    private static boolean remote(ServerPlayer player) {
        return !player.connection.getConnection().isMemoryConnection();
    }

    private static void send(ServerPlayer player, ModConfig config) {
        try {
            // The file is read from disk at send time, so players get what the server last saved.
            PacketDistributor.sendToPlayer(player,
                    new Payload(config.getFileName(), Files.readAllBytes(config.getFullPath())));
        } catch (IOException | RuntimeException unreadable) {
            AlchyX.LOGGER.warn("Could not send config {} to {}",
                    config.getFileName(), player.getName().getString(), unreadable);
        }
    }

    /** Relays a reloaded shared common config to the online remote players. */
    private static void onReloading(ModConfigEvent.Reloading event) {
        ModConfig config = event.getConfig();
        if (config.getType() != ModConfig.Type.COMMON || !SHARED.contains(config.getFileName())) {
            return;
        }

        if (config.getLoadedConfig() == null) {
            // Nothing is loaded yet, so there is nothing to send.
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // Sending is queued onto the server thread, where the player list is read.
        server.execute(() -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (remote(player)) {
                    send(player, config);
                }
            }
        });
    }

    @EventBusSubscriber(modid = "alchyx")
    public static final class Events {
        private Events() {}

        @SubscribeEvent
        public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
            // The handler only forwards; Client.receive decides whether the payload is applied.
            event.registrar("1").playToClient(Payload.TYPE, Payload.STREAM_CODEC, (payload, context) -> Client.receive(payload));
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // The integrated server's own player already uses the same files, so it is sent
            // nothing.
            if (!(event.getEntity() instanceof ServerPlayer player) || !remote(player)) {
                return;
            }
            for (String file : SHARED) {
                ModConfig config = ModConfigs.getFileMap().get(file);
                // Configs not loaded yet are skipped, as in onReloading.
                if (config != null && config.getLoadedConfig() != null) {
                    send(player, config);
                }
            }
        }
    }

    /** Applies the server's common configs while connected, and reloads the local ones on logout. */
    public static final class Client {
        private Client() {}

        /**
         * Set by the payload handler and read on logout, which may run on different threads.
         */
        private static volatile boolean borrowed;

        static void receive(Payload payload) {
            // Only files this client has opted in itself are accepted, and only as common configs,
            // so a payload cannot replace any other config by name.
            if (!SHARED.contains(payload.file())) {
                return;
            }
            ModConfig config = ModConfigs.getFileMap().get(payload.file());
            if (config == null || config.getType() != ModConfig.Type.COMMON) {
                return;
            }
            ConfigTracker.acceptSyncedConfig(config, payload.contents());
            // The in-memory common configs now differ from the disk, so logout must reload them.
            borrowed = true;
        }

        @EventBusSubscriber(modid = "alchyx", value = Dist.CLIENT)
        public static final class Events {
            private Events() {}

            @SubscribeEvent
            public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
                // Nothing was applied this session, so the local values still match the disk.
                if (!borrowed) {
                    return;
                }
                borrowed = false;
                // Reload the local common configs from disk.
                ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
            }
        }
    }
}
