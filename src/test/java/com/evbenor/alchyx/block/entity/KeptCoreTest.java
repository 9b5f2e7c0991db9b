/*
 * Plays a core's round trip. A vault standing on stone gets a Speed 1 upgrade in slot 0, and the
 * player breaks it. The single dropped item must carry the upgrade count in its KEPT_CORE
 * component, and its tooltip must show that count. Using the item on the stone places the vault
 * back, and its upgrades report tier 1 again.
 */
package com.evbenor.alchyx.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.junit.jupiter.api.Test;

/** JOBS.md 13: a broken core keeps its upgrades on the dropped item, its tooltip counts them; placing it back restores them. */
class KeptCoreTest {
    @Test
    void upgradesRideOnTheDroppedCoreAndComeBackWithIt() {
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        BlockPos ground = new BlockPos(0, 64, 0);
        BlockPos core = ground.above();
        // The stone gives the later place step a face to click.
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        ((Addon.Vault) level.getBlockEntity(core)).getUpgrades().handler().set(0, ItemResource.of(new ItemStack(Addon.SPEED_1)), 1);

        // The break goes through the player's game mode, so the drop comes from a player's break.
        assertTrue(game.player.gameMode.destroyBlock(core));
        // Collects the item entities in a box reaching two blocks out around the core.
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(core).inflate(2));
        assertEquals(1, dropped.size(), "the upgrade rides on the core instead of dropping beside it");
        ItemStack item = dropped.getFirst().getItem();
        // The count sits under alchyx_upgrade_count in the component's tag; a missing key reads as
        // 0 and fails the check.
        assertEquals(1, item.get(AlchyXRegistries.KEPT_CORE.get()).copyTag().getIntOr("alchyx_upgrade_count", 0));

        game.player.setItemInHand(InteractionHand.MAIN_HAND, item);
        // One tick lets the held stack reach the client player, whose tooltip is read next.
        game.tick(1);
        assertEquals("1 upgrade(s) kept", game.minecraft.player.getMainHandItem()
                .getTooltipLines(Item.TooltipContext.EMPTY, game.minecraft.player, TooltipFlag.NORMAL).get(1).getString());
        // Clicking the top face of the stone places the held core one block above it, at the
        // core's old spot.
        game.player.gameMode.useItemOn(ground, Direction.UP, InteractionHand.MAIN_HAND);
        // The single Speed 1 that rode on the item gives tier 1 of speed again.
        assertEquals(1, ((Addon.Vault) level.getBlockEntity(core)).getUpgrades().tier(Addon.SPEED));
    }
}
