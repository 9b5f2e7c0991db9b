/*
 * Two server-side tests build the example press with Press.formed and stand the player just south
 * of it, then drive real block clicks through the player's game mode. The first test clicks a
 * shell, checks that the opened menu belongs to the press's core, and moves raw iron from the
 * player's inventory into the input slot and back with quickMoveStack. The second test clicks the
 * core itself, then clicks a shell while holding a water bucket and checks that the tank fills and
 * that no menu opens.
 */
package com.evbenor.alchyx.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** JOBS.md 6, server half: a click on the core or a shell opens the machine; buckets fill its tank. */
class MachineMenuTest {
    private static final BlockPos CORE = new BlockPos(40, 65, 0);

    @Test
    void aShellOpensTheMachineAndShiftClickMovesStacksBothWays() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        ScriptedCoreBlockEntity machine = Press.formed(game, CORE);
        game.player.setPos(40.5, 65, 3.5);

        // CORE.offset(-1, 0, 1) is a corner at core height, which Press.build fills with an iron
        // block, so this click goes to a shell rather than to the core.
        game.player.gameMode.useItemOn(CORE.offset(-1, 0, 1), Direction.SOUTH, InteractionHand.MAIN_HAND);
        MachineMenu menu = assertInstanceOf(MachineMenu.class, game.player.containerMenu);
        assertSame(machine, menu.core());

        // Machine slots come first (1 input, 2 outputs), then the player's 36.
        game.player.getInventory().setItem(9, new ItemStack(Items.RAW_IRON, 5));
        // Menu slot 3 is the first player slot, which maps to inventory index 9 where the five raw
        // iron were just put; shift-clicking it moves all five into input slot 0.
        menu.quickMoveStack(game.player, 3);
        assertEquals(5, machine.getItem(0).getCount());
        menu.quickMoveStack(game.player, 0);
        assertTrue(machine.getItem(0).isEmpty());
        // The stacks are summed across the whole inventory because the returning iron may land in
        // any free slot, not necessarily index 9.
        assertEquals(5, game.player.getInventory().getNonEquipmentItems().stream()
                .filter(stack -> stack.is(Items.RAW_IRON)).mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void theCoreOpensItsMenuAndAShellClickedWithABucketFillsTheTank() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        ScriptedCoreBlockEntity machine = Press.formed(game, CORE);
        game.player.setPos(40.5, 65, 3.5);

        game.player.gameMode.useItemOn(CORE, Direction.SOUTH, InteractionHand.MAIN_HAND);
        assertInstanceOf(MachineMenu.class, game.player.containerMenu);

        // Clearing the open menu lets the last assertion tell whether the bucket click opened one.
        game.player.containerMenu = null;
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        // CORE.offset(1, -1, 0) is one of the stone bricks in the floor layer, so the floor counts
        // as shell too.
        game.player.gameMode.useItemOn(CORE.offset(1, -1, 0), Direction.UP, InteractionHand.MAIN_HAND);
        assertEquals(1000, machine.getFluidAmount(0));
        assertEquals(Items.BUCKET, game.player.getMainHandItem().getItem());
        assertEquals(null, game.player.containerMenu, "the bucket does not open the machine");
    }
}
