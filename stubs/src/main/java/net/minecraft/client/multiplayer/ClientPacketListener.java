// Stand-in for the game's ClientPacketListener: the client's end of its in-memory connection to the
// integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** What the client sends to the server, which hands it to the player's server side. */
public class ClientPacketListener {
    private final ServerPlayer server;

    /** {@code server} is the player as the server knows it: the other end of the connection. */
    public ClientPacketListener(ServerPlayer server) {
        this.server = server;
    }

    /** Whether the server takes this payload (it registered a handler for it). */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        PayloadRegistrar.Entry<?> entry = PayloadRegistrar.entry(type.id());
        return entry != null && entry.toServer() != null;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom) PacketDistributor.deliver(custom.payload(), false, server);
    }

    /**
     * A command line (without its slash): a client command runs on the client, as NeoForge does;
     * any other is run by the server as the player, who reads its feedback in chat.
     */
    public void sendCommand(String command) {
        if (ClientCommandHandler.runCommand(command)) return;
        CommandSourceStack source = new CommandSourceStack(server.getServer(), server.level(), server, server.position(), 4,
                line -> server.sendSystemMessage(Component.literal(line)));
        server.getServer().getCommands().performPrefixedCommand(source, command);
        server.getServer().runTasks();
    }
}
