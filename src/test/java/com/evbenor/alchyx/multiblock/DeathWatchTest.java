/*
 * Puts the test addon's vault on a stone brick, ticks five times so it can form, and then kills
 * two extra players with heavy in-wall damage. The player at the core hears about the death, the
 * vault takes its three apples, and no item entity is left within eight blocks. The player twenty
 * blocks away is not recorded, and its carrot still drops as an item beside it.
 */
package com.evbenor.alchyx.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** JOBS.md 27: a formed core that watches deaths hears of one in its reach and takes the drops. */
class DeathWatchTest {
    @Test
    void aDeathInReachIsHeardAndItsDropsTakenOneFartherIsNot() {
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        BlockPos core = new BlockPos(0, 65, 0);
        // The stone brick under the core is part of what lets the vault form during the five ticks
        // below.
        level.setBlock(core.below(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        Addon.Vault vault = (Addon.Vault) level.getBlockEntity(core);
        game.tick(5);
        DamageSource wall = new DamageSource(DamageTypes.IN_WALL);

        ServerPlayer near = game.server.addPlayer("Near");
        near.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE, 3));
        // A hundred damage is enough to kill the player, so the death and its drops reach the
        // vault.
        near.hurtServer(level, wall, 100);
        assertEquals(List.of(near), vault.deaths);
        assertEquals(3, vault.taken.getFirst().getCount());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(core).inflate(8)).isEmpty());

        ServerPlayer far = game.server.addPlayer("Far");
        // At x = 20 the player is out of the vault's reach, so this death is not recorded.
        far.setPos(20, 64, 0);
        far.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARROT));
        far.hurtServer(level, wall, 100);
        assertEquals(1, vault.deaths.size());
        // The dropped carrot is found within one block of where the far player died.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(far.blockPosition()).inflate(1)).size());
    }
}
