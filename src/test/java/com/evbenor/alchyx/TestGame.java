package com.evbenor.alchyx;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

/** Starts the single-player game as the start does: the mod loaded once, a fresh server per test. */
public final class TestGame {
    /** The README's example data pack. */
    public static final Path EXAMPLE = Path.of("example/datapack");

    public final MinecraftServer server;
    public final ServerPlayer player;
    /** Command feedback and failures, in order. */
    public final List<String> feedback = new ArrayList<>();

    private TestGame(List<Path> packs) {
        System.setProperty("fml.configDir", "target/test-config");
        // The README's example startup script makes the example machines.
        System.setProperty("kubejs.dir", "example/kubejs");
        Loader.load(Dist.CLIENT);
        server = new MinecraftServer(packs);
        server.start();
        player = server.addPlayer("Tester");
    }

    public static TestGame start(Path... packs) {
        return new TestGame(List.of(packs));
    }

    /** Runs a command as the player, with a game master's permission. */
    public int run(String command) {
        CommandSourceStack source = new CommandSourceStack(server, player.level(), player, player.position(), 4, feedback::add);
        int result = server.getCommands().performPrefixedCommand(source, command);
        server.runTasks();
        return result;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }
}
