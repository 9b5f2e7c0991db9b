/*
 * Builds the example press near the origin and ticks the game to watch its pattern turn into
 * chamber shells, one block per tick. It then removes one part and checks that the machine breaks
 * and every shell reverts. The second test rewrites the common config file and reloads it, first
 * to send messages to chat and then to nowhere. The after-each hook puts the action bar back,
 * because the file outlives each test. shells counts shell blocks in the 3×2×3 box under and
 * around the core.
 */
package com.evbenor.alchyx.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.machine.Press;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** JOBS.md 4: the pattern's blocks turn into shells one a tick; nearby players are told, where the config says. */
class MachineFormingTest {
    /**
     * The pattern fills the box from one block below and one to each side up to the core's own
     * layer.
     */
    private static final BlockPos CORE = new BlockPos(0, 65, 0);

    @AfterEach
    void defaultMessages() throws Exception {
        // Restores ACTION_BAR, because the rewritten config file stays in place between tests.
        messages("ACTION_BAR");
    }

    @Test
    void formsOneBlockATickIntoShellsAndBreaksWhenAPartGoes() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        ServerLevel level = game.server.overworld();
        ScriptedCoreBlockEntity machine = Press.build(game, CORE);

        // Forming starts on the first tick and already places one shell.
        game.tick(1);
        assertTrue(machine.isForming());
        assertEquals(List.of("Press forming..."), texts(game.player.actionBar));
        assertEquals(1, shells(level));
        game.tick(1);
        assertEquals(2, shells(level), "one block a tick");
        // Twelve more ticks take the count from 2 to 13, one shell for each tick.
        game.tick(12);
        assertTrue(machine.isFormed());
        // Thirteen of the 18 positions in the box become shells.
        assertEquals(13, shells(level));
        assertEquals("Press formed!", game.player.actionBar.getLast().getString());
        // A shell keeps the look of what stood there.
        assertEquals(Blocks.IRON_BLOCK.defaultBlockState(), ChamberShellBlock.lookAt(level, CORE.offset(1, 0, 1)));

        // Removes a part without drops; the check on the next tick notices the gap.
        level.destroyBlock(CORE.offset(1, 0, 1), false);
        game.tick(1);
        assertFalse(machine.isFormed());
        // The message names the missing part, its position and its layer.
        assertEquals("Press broken: an iron pillar needed at 1 65 1 (layer 2)", game.player.actionBar.getLast().getString());
        // Every shell reverts once the machine breaks.
        assertEquals(0, shells(level));
    }

    @Test
    void messagesGoWhereTheCommonConfigSays() throws Exception {
        // Switched before the game starts, so the forming messages already go to chat.
        messages("CHAT");
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        Press.formed(game, CORE);
        assertEquals(List.of("Press forming...", "Press formed!"), texts(game.player.chat));

        messages("OFF");
        game.server.overworld().destroyBlock(CORE.offset(1, 0, 1), false);
        game.tick(1);
        // With OFF, the break adds no chat line beyond the two forming messages and puts nothing
        // on the action bar.
        assertEquals(2, game.player.chat.size());
        assertTrue(game.player.actionBar.isEmpty());
    }

    private static int shells(ServerLevel level) {
        int count = 0;
        // betweenClosed includes both corners: x and z run from -1 to 1 and y from 64 to 65, 18
        // positions.
        for (BlockPos pos : BlockPos.betweenClosed(CORE.offset(-1, -1, -1), CORE.offset(1, 0, 1))) {
            if (level.getBlockState(pos).getBlock() instanceof ChamberShellBlock) count++;
        }
        return count;
    }

    private static void messages(String where) throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("alchyx-common.toml");
        // Overwrites the whole file with just the messages section, quoting the value as a TOML
        // string.
        Files.writeString(file, "[messages]\nmachine = \"" + where + "\"\n");
        // Reloading the COMMON configs from the config directory makes the new value take effect
        // in the running game.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
    }

    private static List<String> texts(List<Component> messages) {
        // getString flattens each message to plain text for comparison.
        return messages.stream().map(Component::getString).toList();
    }
}
