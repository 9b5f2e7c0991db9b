// The start: the stand-in's single-player game. Loads the mod, starts the integrated server with one
// level and one game master, then runs each line of standard input as that player's command.
package net.neoforged.fml.startup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

/** {@code Start [datapack folder...]}: commands come from standard input, one a line. */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws IOException {
        Loader.load(Dist.CLIENT);
        List<Path> packs = new ArrayList<>();
        for (String arg : args) packs.add(Path.of(arg));
        MinecraftServer server = new MinecraftServer(packs);
        server.start();
        ServerPlayer player = server.addPlayer("Dev");
        player.out = System.out::println;
        CommandSourceStack source = new CommandSourceStack(server, player.level(), player, player.position(), 4,
                System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            server.getCommands().performPrefixedCommand(source, line.trim());
            server.runTasks();
        }
        server.stop();
    }
}
