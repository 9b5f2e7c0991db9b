// Stand-in for NeoForge's ClientCommandHandler: the commands that run on the client itself.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Holds the client's command tree, rebuilt with RegisterClientCommandsEvent as the client joins a world. */
public final class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private ClientCommandHandler() {
    }

    public static void init() {
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    /**
     * Runs a typed line on the client when its first word names a client command; its feedback goes
     * to the chat. False when the line is not a client command, so the server should run it.
     */
    public static boolean runCommand(String command) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return false;
        String line = command.startsWith("/") ? command.substring(1) : command;
        CommandSourceStack source = new CommandSourceStack(null, null, player, player.position(), 4,
                text -> minecraft.gui.getChat().addMessage(Component.literal(text)));
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // Nothing matched at the start of the line: no client command has this name.
            if (e.getCursor() == 0) return false;
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return true;
    }
}
