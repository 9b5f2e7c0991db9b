// Stand-in for the game's ServerPlayer: a player on the integrated server, whose messages are kept.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A player as the server sees it. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    /** What the player's clicks and breaks do. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** What the player was told in chat, in order. */
    public final List<Component> chat = new ArrayList<>();
    /** What the player was shown over the hotbar, in order. */
    public final List<Component> actionBar = new ArrayList<>();
    /** The player's link to the server; the server sets it as the player joins. */
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(new Connection(true));
    /** Where the host prints or forwards what the player is told. */
    public Consumer<String> out = line -> { };

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    /** The criteria of advancements the player has met. */
    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /**
     * Moves the player to a spot, in another level too, facing {@code yaw} and {@code pitch}. The
     * mod passes no relative flags, so the numbers are absolute.
     */
    public void teleportTo(ServerLevel to, double x, double y, double z, java.util.Set<?> relatives,
                           float yaw, float pitch, boolean setCamera) {
        if (to != level) {
            level().players().remove(this);
            level = to;
            to.addPlayer(this);
        }
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** {@code overlay} shows the message over the hotbar rather than in chat. */
    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
        out.accept((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** Opens a menu: built here, and on the client from its type with the extra data. */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        AbstractContainerMenu menu = provider.createMenu(++containerCounter, getInventory(), this);
        if (menu == null) return;
        containerMenu = menu;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        server.menuOpened(this, provider, menu, buf);
    }

    public void openMenu(MenuProvider provider) {
        openMenu(provider, buf -> { });
    }
}
