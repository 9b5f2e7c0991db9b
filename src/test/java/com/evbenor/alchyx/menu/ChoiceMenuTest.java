/*
 * Tests the choice menu from both sides using the test addon's vault core. The first test opens
 * the menu with a block click and calls clickMenuButton directly. Offer ids toggle items in the
 * vault's chosen set, ids from ChoiceMenu.DIAL upward turn the dial, and an id past the offers
 * goes to the core's own button. The second test works through the addon's client screen: it reads
 * the rendered item cells and tooltips, cycles the filter mode, searches, and clicks cells and the
 * dial button. Each click is followed by one tick, so the core's updated state reaches the screen.
 */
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

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** JOBS.md 23: a choice menu opened by an addon's core passes its buttons to the core; the addon's screen shows it. */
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

        // Offer 1 is the carrot and offer 0 the apple. The apple starts chosen (the screen test
        // shows it as Kept), so toggling both leaves only the carrot.
        assertTrue(menu.clickMenuButton(player, 1));
        assertTrue(menu.clickMenuButton(player, 0));
        assertEquals(Set.of(Items.CARROT), vault.chosen);
        // The two dial ids go to the dial rather than to offers, and together they leave it at 7.
        menu.clickMenuButton(player, ChoiceMenu.DIAL + 3);
        menu.clickMenuButton(player, ChoiceMenu.DIAL + 1);
        assertEquals(7, vault.dial);
        // With two offers, id 2 is the first id past them. The core records it as the player's
        // name followed by the id.
        menu.clickMenuButton(player, 2);
        assertEquals(List.of("Tester 2"), vault.pressed, "an id past the offers is the core's own button");

        assertTrue(menu.stillValid(player));
        // Forty blocks from the core is out of reach, so stillValid turns false.
        player.setPos(40, 64, 0);
        assertFalse(menu.stillValid(player), "out of reach closes it");
    }

    @Test
    void theAddonsScreenListsFiltersAndSearchesTheOffersAndItsClicksReachTheCore() {
        TestGame game = Addon.start();
        BlockPos core = new BlockPos(0, 65, 0);
        game.server.overworld().setBlock(core, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        Addon.Vault vault = (Addon.Vault) game.server.overworld().getBlockEntity(core);
        game.player.gameMode.useItemOn(core, Direction.NORTH, InteractionHand.MAIN_HAND);
        Addon.VaultScreen screen = assertInstanceOf(Addon.VaultScreen.class, game.minecraft.screen);
        int left = screen.getLeftPos();
        int top = screen.getTopPos();

        // The All mode shows both offers in offer order, apple first.
        assertEquals(List.of(Items.APPLE, Items.CARROT), shown(game));
        // The first cell's tooltip is the item name, then its state, then a hint about what a
        // click would do.
        assertEquals(List.of(new ItemStack(Items.APPLE).getHoverName().getString(), "Kept", "Click to turn it off"),
                game.frame(left + 20, top + 33).gui().tooltip.stream().map(line -> line.getString()).toList());
        assertEquals("Off", game.frame(left + 40, top + 33).gui().tooltip.get(1).getString());

        // The mode button cycles All, Kept, Off.
        click(game, left + 170, top + 8);
        assertEquals(List.of(Items.APPLE), shown(game));
        click(game, left + 170, top + 8);
        assertEquals(List.of(Items.CARROT), shown(game));
        click(game, left + 170, top + 8);
        screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow().setValue("carr");
        assertEquals(List.of(Items.CARROT), shown(game));

        // With the search still set to "carr", the first cell is the carrot, so clicking it adds
        // the carrot to the apple already chosen.
        click(game, left + 20, top + 33);
        assertEquals(Set.of(Items.APPLE, Items.CARROT), vault.chosen, "the first cell shown is the carrot");
        assertEquals("Kept", game.frame(left + 20, top + 33).gui().tooltip.get(1).getString(), "the core's state came back");
        // The +8 button moves the dial from its starting value to 8, and the next frame draws
        // "Dial 8".
        click(game, left + 180, top + 170);
        assertEquals(8, vault.dial, "the +8 dial button");
        assertTrue(game.frame(0, 0).gui().texts.contains("Dial 8"));
    }

    /**
     * Clicks at screen coordinates with button 0, then ticks once so the resulting packet is
     * handled before the caller asserts.
     */
    private static void click(TestGame game, int x, int y) {
        game.minecraft.screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        game.tick(1);
    }

    /**
     * Lists the items drawn in a fresh frame, in drawing order; the mouse position of 0, 0 is
     * arbitrary.
     */
    private static List<Item> shown(TestGame game) {
        return game.frame(0, 0).gui().items.stream().map(ItemStack::getItem).toList();
    }
}
