package com.evbenor.alchyx.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbenor.alchyx.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.Connection;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

/** JOBS.md 28: a shared common config goes to remote players as they join, not to the host's own; logging out restores the client's. */
class CommonConfigSyncTest {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    private static final ModConfigSpec.IntValue SPEED = BUILDER.defineInRange("speed", 1, 1, 10);

    @Test
    void aRemotePlayerReceivesTheServersCopyAMemoryOneNothing() throws Exception {
        TestGame game = TestGame.start();
        Path file = FMLPaths.CONFIGDIR.get().resolve("syncaddon-common.toml");
        Files.writeString(file, "speed = 1\n");
        ModContainer addon = new ModContainer("syncaddon", Loader.load(Dist.CLIENT).modBus);
        addon.registerConfig(ModConfig.Type.COMMON, BUILDER.build());
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        CommonConfigSync.share(addon);
        // The server's file now says 5; this game's loaded copy still says 1.
        Files.writeString(file, "speed = 5\n");

        game.server.addPlayer("Local");
        assertEquals(1, SPEED.get());
        game.server.addPlayer("Remote", new Connection(false));
        assertEquals(5, SPEED.get(), "the remote client applied the server's copy");

        // The client's own file (one disk serves both sides here) comes back as it leaves.
        Files.writeString(file, "speed = 1\n");
        game.minecraft.disconnect();
        assertEquals(1, SPEED.get());
    }
}
