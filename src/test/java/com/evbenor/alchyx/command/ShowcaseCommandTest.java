/*
 * Runs /alchyx showcase build for the example:altar pattern and checks that it lays blocks over
 * ticks rather than at once. The core cell is still air after 20 ticks and is gold after 60, with
 * the stone brick base, an iron corner and an empty edge cell in place. An unknown pattern id
 * returns 0 and reports a failure.
 */
package com.evbenor.alchyx.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md 9: /alchyx showcase build lays a pattern over about 50 ticks, core last. */
class ShowcaseCommandTest {
    @Test
    void buildsThePatternOverTicksWithTheCoreLast() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        ServerLevel level = game.server.overworld();
        BlockPos core = new BlockPos(0, 65, 0);

        // The command returns 1 on success. With the origin at 0 64 0, the base layer is at y 64
        // and the core lands at 0 65 0.
        assertEquals(1, game.run("/alchyx showcase build example:altar 0 64 0"));
        game.tick(20);
        assertTrue(level.getBlockState(core).isAir(), "the core comes last");
        // Sixty ticks in all cover the build, which takes about 50 ticks.
        game.tick(40);

        assertTrue(level.getBlockState(core).is(Blocks.GOLD_BLOCK));
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                assertTrue(level.getBlockState(new BlockPos(x, 64, z)).is(Blocks.STONE_BRICKS));
            }
        }
        assertTrue(level.getBlockState(new BlockPos(1, 65, -1)).is(Blocks.IRON_BLOCK));
        // An edge cell beside the core stays air, unlike the corner at 1 65 -1.
        assertTrue(level.getBlockState(new BlockPos(1, 65, 0)).isAir());
    }

    @Test
    void anUnknownPatternFailsWithAMessage() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        // A command result of 0 marks the failure.
        assertEquals(0, game.run("/alchyx showcase build example:nothing 0 64 0"));
        assertEquals("[failure] No machine pattern example:nothing", game.feedback.getLast());
    }
}
