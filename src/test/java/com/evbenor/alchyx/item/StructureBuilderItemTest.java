/*
 * Checks the structure builder item used on an unformed core. The item compares the core's pattern
 * with the world and reports on the action bar. In survival it lists what the inventory cannot pay
 * for, refuses while a wrong block stands in a cell, and otherwise places the missing blocks and
 * takes exactly what it used. In creative it places everything for free. A cell that is upgraded
 * in place, such as a candle block with fewer candles than wanted, is charged only the difference,
 * and nothing is placed when that cannot be paid.
 */
package com.evbenor.alchyx.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.machine.Press;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** JOBS.md 8: the structure builder used on a core places what is missing, paid or free. */
class StructureBuilderItemTest {
    /**
     * The core sits at 80 65 0, so the offset (1, 0, 1) is 81 65 1.
     */
    private static final BlockPos CORE = new BlockPos(80, 65, 0);

    @Test
    void inSurvivalItPaysFromTheInventoryAndSaysWhatIsMissingOrInTheWay() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        ServerLevel level = game.server.overworld();
        level.setBlock(CORE, Press.CORE.defaultBlockState(), Block.UPDATE_ALL);

        // The inventory is empty, so the whole structure is missing: 9 base bricks and 4 iron
        // blocks, 13 in all.
        assertEquals("Missing: 9 block.minecraft.stone_bricks, 4 block.minecraft.iron_block", use(game));
        game.player.getInventory().setItem(5, new ItemStack(Blocks.STONE_BRICKS, 9));
        game.player.getInventory().setItem(6, new ItemStack(Blocks.IRON_BLOCK, 4));
        level.setBlock(CORE.offset(1, 0, 1), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Even with the blocks in the inventory, one stone in a pattern cell stops the build, and
        // the first blocking cell is reported.
        assertEquals("1 block in the way (first at 81 65 1): clear them first", use(game));

        level.removeBlock(CORE.offset(1, 0, 1), false);
        // Once the cell is cleared, 9 + 4 = 13 blocks are placed.
        assertEquals("Placed 13 blocks", use(game));
        assertTrue(level.getBlockState(CORE.offset(-1, 0, -1)).is(Blocks.IRON_BLOCK));
        // Slots 5 and 6 held exactly what was needed, so both end up empty.
        assertTrue(game.player.getInventory().getItem(5).isEmpty() && game.player.getInventory().getItem(6).isEmpty());
        // Using the item again on the complete structure places nothing.
        assertEquals("Structure already complete", use(game));
    }

    @Test
    void inCreativeItPlacesForFree() {
        TestGame game = TestGame.start(TestGame.EXAMPLE);
        // instabuild is the ability that lets creative players build without paying. With the
        // inventory empty, all 13 blocks are still placed.
        game.player.getAbilities().instabuild = true;
        game.server.overworld().setBlock(CORE, Press.CORE.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals("Placed 13 blocks", use(game));
    }

    /** Issue 13: a cell upgraded in place is charged the difference, and when that is short nothing is placed or taken. */
    @Test
    void anUpgradeInPlaceIsChargedTheDifferenceOrReportedMissing() {
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        BlockPos candles = CORE.offset(1, 0, 0);
        level.setBlock(CORE, Addon.SHRINE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(candles, Addon.CANDLE.defaultBlockState(), Block.UPDATE_ALL);
        game.player.getInventory().setItem(5, new ItemStack(Addon.CANDLE_ITEM, 1));

        // Four candles are wanted and one stands, so three are needed; one is held, so 3 - 1 = 2
        // are missing.
        assertEquals("Missing: 2 block.addon.candle", use(game), "one candle stands, four are wanted, one is held");
        assertEquals(1, level.getBlockState(candles).getValue(BlockStateProperties.CANDLES));
        // Because the payment fell short, the cell keeps its one candle and the held candle is not
        // taken.
        assertEquals(1, game.player.getInventory().getItem(5).getCount());

        game.player.getInventory().setItem(5, new ItemStack(Addon.CANDLE_ITEM, 4));
        // The upgraded cell counts as one placed block. Of four held candles, three are used and
        // one is left.
        assertEquals("Placed 1 blocks", use(game));
        assertEquals(4, level.getBlockState(candles).getValue(BlockStateProperties.CANDLES));
        assertEquals(1, game.player.getInventory().getItem(5).getCount(), "only the three extra candles are taken");
    }

    private static String use(TestGame game) {
        // Each call puts a fresh builder in the main hand, uses it on the core's top face and
        // returns the latest action bar message.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AlchyXRegistries.STRUCTURE_BUILDER.get()));
        game.player.gameMode.useItemOn(CORE, Direction.UP, InteractionHand.MAIN_HAND);
        return game.player.actionBar.getLast().getString();
    }
}
