/*
 * Checks that a started addon's upgrade type is found by its id and cannot be registered twice. It
 * then places the addon's vault core in the overworld, opens its menu, and finds exactly one
 * upgrade slot. The tab hint over that empty slot names the type. The slot takes the upgrade item
 * but not an apple, and holds one at a time, after which the core reports the tier and corruption
 * and shows the item to clients.
 */
package com.evbenor.alchyx.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.client.UpgradeTab;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** JOBS.md 22: an addon's upgrade type and item, a core's upgrade slot in the addon's menu (and its tab), the core reading it. */
class UpgradeTypesTest {
    @Test
    void anAddonsUpgradeGoesInItsSlotOnceAndTheCoreReadsIt() {
        TestGame game = Addon.start();
        assertSame(Addon.SPEED, UpgradeTypes.get(Addon.id("speed")));
        // A second type under an id already taken must throw, even with different numbers.
        assertThrows(IllegalStateException.class, () -> UpgradeTypes.register(
                new UpgradeType(Addon.id("speed"), 1, 0, Addon.SPEED.emblem(), (tier, lines) -> { })));

        BlockPos core = new BlockPos(0, 65, 0);
        game.server.overworld().setBlock(core, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        Addon.Vault vault = (Addon.Vault) game.server.overworld().getBlockEntity(core);
        Addon.VaultMenu menu = new Addon.VaultMenu(1, game.player.getInventory(), vault);
        assertEquals(1, menu.upgradeSlotCount());
        Slot slot = menu.slots.get(menu.upgradeStart());

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        // The point slot.x + 8, slot.y + 8 lies inside the slot, so the hint is for that slot.
        UpgradeTab.hints(graphics, menu, 0, 0, slot.x + 8, slot.y + 8);
        assertEquals("speed", graphics.tooltip.getFirst().getString(), "the addon screen's tab names the empty slot's type");

        assertFalse(slot.mayPlace(new ItemStack(Items.APPLE)));
        ItemStack upgrades = new ItemStack(Addon.SPEED_1, 2);
        assertTrue(slot.mayPlace(upgrades));
        // split takes the slot's limit off the stack of two, so with one allowed per slot, one
        // stays behind in upgrades.
        slot.set(upgrades.split(slot.getMaxStackSize(upgrades)));
        assertEquals(1, upgrades.getCount(), "one upgrade a slot");
        assertEquals(1, vault.getUpgrades().tier(Addon.SPEED));
        assertEquals(1, vault.getUpgrades().corruption());
        assertTrue(vault.getAnimationDisplay("upgrade_speed").is(Addon.SPEED_1), "clients are shown the upgrade");
    }
}
