/*
 * Starts a game with the addon's pack and places a vault core on top of an old casing. It checks
 * that the core reports a structure problem until a legacy-part predicate accepts that casing. It
 * then registers the addon's piston with the addon's head and checks that the lookup gives each
 * piston its own head, the addon's or the vanilla one. Last, it checks that a shell showing an
 * extended, upward piston puts the addon's head among a frame's moving blocks.
 */
package com.evbenor.alchyx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

import org.junit.jupiter.api.Test;

/** JOBS.md 19: an addon's legacy parts count as structure parts; its piston's head is the one the shell renderer draws. */
class AlchyXApiTest {
    @Test
    void legacyPartsStandInTheStructureAndRegisteredPistonHeadsAreUsed() {
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        BlockPos core = new BlockPos(0, 65, 0);
        level.setBlock(core.below(), Addon.OLD_CASING.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        MultiblockCoreBlockEntity vault = (MultiblockCoreBlockEntity) level.getBlockEntity(core);
        // One server tick runs the core's check; the casing is not yet a known part, so some
        // problem must be reported.
        game.tick(1);
        assertNotNull(vault.getStructureProblem());

        AlchyXApi.registerLegacyPart(state -> state.is(Addon.OLD_CASING));
        // A fresh check is asked for so that the next tick judges the casing under the new
        // predicate.
        vault.requestStructureCheck();
        game.tick(1);
        assertNull(vault.getStructureProblem());

        AlchyXApi.registerPistonHead(Addon.PISTON, Addon.PISTON_HEAD::defaultBlockState);
        assertEquals(Addon.PISTON_HEAD.defaultBlockState(), AlchyXApi.pistonHeadFor(Addon.PISTON.defaultBlockState()));
        assertEquals(Blocks.PISTON_HEAD.defaultBlockState(), AlchyXApi.pistonHeadFor(Blocks.PISTON.defaultBlockState()));
        BlockPos shell = new BlockPos(4, 64, 0);
        // The piston is extended and faces up, so its head belongs at shell.above(), which is
        // where the moving blocks are searched.
        ChamberShellBlock.place(level, shell, Addon.PISTON.defaultBlockState()
                .setValue(PistonBaseBlock.EXTENDED, true).setValue(PistonBaseBlock.FACING, Direction.UP));
        // The match needs both the position above the shell and the addon's head block, so a
        // vanilla head there would fail it.
        assertTrue(game.frame(0, 0).level().movingBlocks.stream()
                .anyMatch(head -> head.blockPos.equals(shell.above()) && head.blockState.is(Addon.PISTON_HEAD)));
    }
}
