/*
 * Checks the structure preview that an unformed press core's screen offers. Opening the screen
 * turns the preview on, and the screen's first button toggles it. While the preview is on, the
 * rendered frame holds one moving-block ghost for each empty cell of the pattern. The expected set
 * is built by hand: the whole 3 by 3 layer below the core, plus three of the four corner cells
 * beside it.
 */
package com.evbenor.alchyx.client.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.machine.Press;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md 10: an unformed core's screen offers the structure preview, whose ghosts are the missing cells. */
class StructurePreviewTest {
    /**
     * The core sits at 60 65 0, so the layer it checks lies at y 64.
     */
    private static final BlockPos CORE = new BlockPos(60, 65, 0);

    @Test
    void theScreenButtonTogglesGhostsOfTheMissingCells() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        game.server.overworld().setBlock(CORE, Press.CORE.defaultBlockState(), Block.UPDATE_ALL);
        // A wrong block where a pillar belongs is marked, not ghosted.
        game.server.overworld().setBlock(CORE.offset(1, 0, 1), Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The player stands 3.5 blocks south of the core at its height and uses the core's south
        // face, which opens its screen.
        game.player.setPos(60.5, 65, 3.5);
        game.player.gameMode.useItemOn(CORE, Direction.SOUTH, InteractionHand.MAIN_HAND);

        // The test reads the toggle as the first child widget of the open screen. The label names
        // the action the button will take next.
        Button button = (Button) game.minecraft.screen.children().getFirst();
        assertEquals("Hide structure", button.getMessage().getString(), "opening the screen shows the preview");
        button.onPress();
        assertEquals("Show structure", button.getMessage().getString());
        // Ticks run before the ghosts are read, so that the toggle reaches the rendered frame.
        game.tick(10);
        assertEquals(Set.of(), ghosts(game));

        button.onPress();
        game.tick(10);
        Set<BlockPos> missing = new HashSet<>();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) missing.add(CORE.offset(x, -1, z));
        }
        // Only three corner cells at the core's own height are ghosted, because the corner at
        // offset (1, 0, 1) holds the gold block.
        missing.addAll(Set.of(CORE.offset(-1, 0, -1), CORE.offset(1, 0, -1), CORE.offset(-1, 0, 1)));
        assertEquals(missing, ghosts(game));
    }

    private static Set<BlockPos> ghosts(TestGame game) {
        Set<BlockPos> at = new HashSet<>();
        // Renders a frame and collects the position of each moving block in its level state. A set
        // makes the comparison ignore order and repeats.
        for (MovingBlockRenderState ghost : game.frame(0, 0).level().movingBlocks) at.add(ghost.blockPos);
        return at;
    }
}
