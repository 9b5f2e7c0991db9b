package com.evbenor.alchyx.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** JOBS.md 23, server half: a choice menu opened by an addon's core passes its buttons to the core. */
class ChoiceMenuTest {
    @Test
    void offersDialAndOwnButtonsReachTheCore() {
        TestGame game = Addon.start();
        ServerPlayer player = game.player;
        BlockPos core = new BlockPos(0, 65, 0);
        game.server.overworld().setBlock(core, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        Addon.Vault vault = (Addon.Vault) game.server.overworld().getBlockEntity(core);

        player.gameMode.useItemOn(core, Direction.NORTH, InteractionHand.MAIN_HAND);
        ChoiceMenu menu = assertInstanceOf(ChoiceMenu.class, player.containerMenu);
        assertSame(vault, menu.choice());

        assertTrue(menu.clickMenuButton(player, 1));
        assertTrue(menu.clickMenuButton(player, 0));
        assertEquals(Set.of(Items.CARROT), vault.chosen);
        menu.clickMenuButton(player, ChoiceMenu.DIAL + 3);
        menu.clickMenuButton(player, ChoiceMenu.DIAL + 1);
        assertEquals(7, vault.dial);
        menu.clickMenuButton(player, 2);
        assertEquals(List.of("Tester 2"), vault.pressed, "an id past the offers is the core's own button");

        assertTrue(menu.stillValid(player));
        player.setPos(40, 64, 0);
        assertFalse(menu.stillValid(player), "out of reach closes it");
    }
}
