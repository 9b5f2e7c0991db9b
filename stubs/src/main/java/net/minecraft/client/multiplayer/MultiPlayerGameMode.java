// Stand-in for the game's MultiPlayerGameMode, holding only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** What the client player does that the server must carry out. */
public class MultiPlayerGameMode {
    private final ServerPlayer server;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    /** A button of an open menu's screen was pressed: the server's copy of the menu handles it. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(server) && menu.clickMenuButton(server, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
