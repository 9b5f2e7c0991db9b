// The start: the stand-in's single-player game. Loads the mod, starts the integrated server with one
// level and one game master, joins the client to it, then runs each line of standard input as that
// player's command (on the client when it is a client command, as in the game).
package net.neoforged.fml.startup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.client.ClientCommandHandler;

/** {@code Start [datapack folder...]}: commands come from standard input, one a line. */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws IOException {
        Loader.load(Dist.CLIENT);
        List<Path> packs = new ArrayList<>();
        for (String arg : args) packs.add(Path.of(arg));
        // The single-player game: the integrated server, and the client joined to it as the player.
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.getChat().out = System.out::println;
        IntegratedServer server = new IntegratedServer(packs, minecraft);
        server.start();
        ServerPlayer player = minecraft.joinWorld(server, "Dev");
        player.out = System.out::println;
        CommandSourceStack source = new CommandSourceStack(server, player.level(), player, player.position(), 4,
                System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // As typed in the game's chat: a command the client knows (such as /trailer) runs there.
            if (!ClientCommandHandler.runCommand(line.trim())) server.getCommands().performPrefixedCommand(source, line.trim());
            server.runTasks();
        }
        server.stop();
    }
}
