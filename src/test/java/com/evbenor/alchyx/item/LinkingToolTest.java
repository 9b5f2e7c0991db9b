/*
 * Checks the addon's linking tool. Using it on a block stores that block's position in the item
 * stack, gives the stack a glint and adds a tooltip line. A plain use in the air keeps the link,
 * and the client shows beam particles. A sneaking use in the air clears the link, removes the
 * glint, shows "Let go" on the action bar, and stops the particles on the next tick.
 */
package com.evbenor.alchyx.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md 24: an addon's linker holds the block it is used on, shows it (a beam on the client), and lets go on a sneak-use in the air. */
class LinkingToolTest {
    @Test
    void holdsShowsAndLetsGo() {
        // Addon.start supplies the LINKER item, which the plain example game does not have.
        TestGame game = Addon.start();
        ServerPlayer player = game.player;
        BlockPos block = new BlockPos(2, 64, 2);
        // A stone block at 2 64 2 gives the linker a target.
        game.server.overworld().setBlock(block, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack linker = new ItemStack(Addon.LINKER);
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);

        player.gameMode.useItemOn(block, Direction.UP, InteractionHand.MAIN_HAND);
        // The held position is read back from this same stack, so the use wrote it into the stack.
        assertEquals(block, LinkingTool.held(linker));
        assertTrue(linker.getItem().isFoil(linker));
        assertEquals("Holding the vault at 2 64 2",
                linker.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).get(1).getString());
        // Without sneaking, a use in the air passes and the link stays.
        assertEquals(InteractionResult.PASS, player.gameMode.useItem(InteractionHand.MAIN_HAND), "only a sneak-use lets go");
        game.tick(1);
        // One tick lets the client spawn the beam particles while a link is held.
        assertFalse(game.minecraft.level.particles.isEmpty(), "the addon's LinkLines beam");

        player.setShiftKeyDown(true);
        // Sneaking turns the use in the air into a successful let go.
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItem(InteractionHand.MAIN_HAND));
        assertNull(LinkingTool.held(linker));
        assertFalse(linker.getItem().isFoil(linker));
        assertEquals("Let go", player.actionBar.getLast().getString());
        game.tick(1);
        // With the link cleared, the next client tick leaves no particles.
        assertTrue(game.minecraft.level.particles.isEmpty());
    }
}
