package com.evbenor.alchyx;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.client.ClientCommandHandler;

/**
 * Starts the single-player game as the start does: the mod loaded once, a fresh integrated server
 * per test, and the client joined to it (it ticks and draws a frame after each server tick).
 */
public final class TestGame {
    /** The README's example data pack. */
    public static final Path EXAMPLE = Path.of("example/datapack");

    public final MinecraftServer server;
    public final ServerPlayer player;
    /** The client; its player, level and screen are those of this game. */
    public final Minecraft minecraft = Minecraft.getInstance();
    /** Command feedback and failures (and what the client's chat shows), in order. */
    public final List<String> feedback = new ArrayList<>();

    private TestGame(List<Path> packs) {
        System.setProperty("fml.configDir", "target/test-config");
        // The README's example startup script makes the example machines.
        System.setProperty("kubejs.dir", "example/kubejs");
        Loader.load(Dist.CLIENT);
        minecraft.gui.getChat().out = feedback::add;
        IntegratedServer integrated = new IntegratedServer(packs, minecraft);
        server = integrated;
        integrated.start();
        player = minecraft.joinWorld(integrated, "Tester");
    }

    public static TestGame start(Path... packs) {
        return new TestGame(List.of(packs));
    }

    /**
     * Runs a command as the player types it: a client command (such as {@code /trailer}) runs on
     * the client and gives 1, any other on the server with a game master's permission.
     */
    public int run(String command) {
        if (ClientCommandHandler.runCommand(command)) return 1;
        CommandSourceStack source = new CommandSourceStack(server, player.level(), player, player.position(), 4, feedback::add);
        int result = server.getCommands().performPrefixedCommand(source, command);
        server.runTasks();
        return result;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** Draws a frame with the pointer at (x, y) in GUI pixels, and gives what it drew. */
    public GameRenderer.Frame frame(int mouseX, int mouseY) {
        minecraft.mouseX = mouseX;
        minecraft.mouseY = mouseY;
        minecraft.renderFrame();
        return minecraft.gameRenderer.lastFrame;
    }
}
