/*
 * Checks the press core made by the startup script's machine_core builder. The core's spec holds
 * the pressing recipe type and a 4000 tank. Placing the core from its item while looking north
 * sets it facing south, back toward the player. One server tick runs its structure check, which
 * reports a missing cell. Using the core with an empty hand opens a MachineMenu.
 */
package com.evbenor.alchyx.compat.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.block.FacingCoreBlock;
import com.evbenor.alchyx.machine.MachineMenu;
import com.evbenor.alchyx.machine.MachineSpec;
import com.evbenor.alchyx.machine.Press;
import com.evbenor.alchyx.machine.ScriptedCoreBlock;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md 3: the startup script's alchyx:machine_core builder makes a core that faces its placer, ticks and opens. */
class MachineCoreBlockBuilderTest {
    @Test
    void theScriptedCoreIsPlacedFacingThePlayerTicksAndOpensItsMachine() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        // assertInstanceOf returns the cast block, so the spec is read straight off Press.CORE.
        MachineSpec spec = assertInstanceOf(ScriptedCoreBlock.class, Press.CORE).spec();
        assertEquals(Identifier.parse("example:pressing"), spec.recipeType());
        assertEquals(4000, spec.tankCapacity());

        // The player stands south of the spot, looking north, and places the core from its item.
        BlockPos floor = new BlockPos(0, 63, 0);
        // A stone floor gives the core item a face to be placed on. The core goes on top of it at
        // 0 64 0.
        game.server.overworld().setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.player.setPos(0.5, 64, 3.5);
        // A yaw of 180 faces the player north, toward the spot.
        game.player.setYRot(180);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Press.CORE));
        game.player.gameMode.useItemOn(floor, Direction.UP, InteractionHand.MAIN_HAND);
        BlockPos core = floor.above();
        // A core facing SOUTH faces the player who placed it from the south.
        assertEquals(Direction.SOUTH, game.server.overworld().getBlockState(core).getValue(FacingCoreBlock.FACING));

        // The ticker ran the core's server tick: it checked its structure, which is not there.
        ScriptedCoreBlockEntity machine = (ScriptedCoreBlockEntity) game.server.overworld().getBlockEntity(core);
        // A single tick is enough for the ticker to run the core's structure check.
        game.tick(1);
        // No structure was built, so the problem text names a cell as needed. The text is also the
        // failure message.
        assertTrue(machine.getStructureProblem().contains("needed at"), machine.getStructureProblem());
        // The hand is emptied so that using the core opens it instead of placing another block.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.player.gameMode.useItemOn(core, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertInstanceOf(MachineMenu.class, game.player.containerMenu);
    }
}
