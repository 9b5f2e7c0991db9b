/*
 * Drives a tiered tower core through an upgrade. Apples held in the player's hand are offered
 * until the next tier is paid for, and the core then grows into tier 2's pattern over many ticks.
 * GrowthPayload.clientReceive is wrapped so that each payload sent toward the client is also
 * recorded, and finally restores the original handler so later tests are unaffected. The first
 * test also gathers the moving blocks of each rendered frame to learn what the client draws. The
 * second turns two towers east side by side and checks that growth sinks only the turned core's
 * own old part.
 */
package com.evbenor.alchyx.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.FacingCoreBlock;
import com.evbenor.alchyx.growth.GrowthPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md 20: items offered at a tiered core pay for the next tier, which grows into its pattern as the client watches. */
class TieredCoreTest {
    @Test
    void offeredApplesPayForTierTwoAndTheTowerGrowsIntoIt() {
        TestGame game = Addon.start();
        // Every growth payload the client receives, in order.
        List<GrowthPayload> sent = new ArrayList<>();
        Consumer<GrowthPayload> client = GrowthPayload.clientReceive;
        // andThen keeps the original handler running, so the client still draws the growth, and
        // also appends each payload to sent.
        GrowthPayload.clientReceive = client.andThen(sent::add);
        try {
            ServerLevel level = game.server.overworld();
            BlockPos core = new BlockPos(0, 65, 0);
            // Tier 1's parts are placed first: stone bricks under the core and east of it.
            level.setBlock(core.below(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(core.relative(Direction.EAST), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(core, Addon.TOWER.defaultBlockState(), Block.UPDATE_ALL);
            Addon.Tower tower = (Addon.Tower) level.getBlockEntity(core);
            // Five ticks let the tier 1 tower form before anything is offered.
            game.tick(5);

            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
            // One apple is taken, and growth does not start, since one is not enough to pay.
            game.player.gameMode.useItemOn(core, Direction.NORTH, InteractionHand.MAIN_HAND);
            assertEquals(1, tower.givenOf(Items.APPLE));
            assertFalse(tower.isGrowing());
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE, 5));
            game.player.gameMode.useItemOn(core, Direction.NORTH, InteractionHand.MAIN_HAND);
            // One apple given earlier plus one now pays the two the tier needs, so 4 of the 5 stay
            // in hand.
            assertEquals(4, game.player.getMainHandItem().getCount(), "only what was missing is taken");
            // The tier reads 2 as soon as it is paid for, while growth is still running.
            assertEquals(2, tower.tier());
            assertTrue(tower.isGrowing());

            // What the client draws of the growth, frame by frame.
            Set<BlockPos> drawn = new HashSet<>();
            // Single ticks, 200 of them, so each rendered frame can be read; the set gathers every
            // stone-brick block seen moving in any frame.
            for (int i = 0; i < 200; i++) {
                game.tick(1);
                // Only stone-brick moving blocks are kept, so the gold part is left out of drawn.
                game.minecraft.gameRenderer.lastFrame.level().movingBlocks.stream()
                        .filter(block -> block.blockState.is(Blocks.STONE_BRICKS)).forEach(block -> drawn.add(block.blockPos));
            }
            assertFalse(tower.isGrowing());
            // Two parts stand once growth ends.
            assertEquals(2, tower.standing());
            assertTrue(tower.isFormed());
            assertEquals(Addon.id("tower_2"), tower.patternId());
            // Tier 2 wants stone bricks on both sides of the core, one layer down at y=64.
            Set<BlockPos> grown = Set.of(new BlockPos(-1, 64, 0), new BlockPos(1, 64, 0));
            for (BlockPos part : grown) {
                assertEquals(Blocks.STONE_BRICKS.defaultBlockState(), ChamberShellBlock.lookAt(level, part));
            }
            // Issue 18: tier 2's real gold part replaces tier 1's shell under the core.
            assertEquals(Blocks.GOLD_BLOCK.defaultBlockState(), level.getBlockState(core.below()));
            // EMERGE goes out for both brick parts and for the gold block under the core, but not
            // for the east part, which only sinks.
            assertEquals(Set.of(new BlockPos(-1, 64, 0), new BlockPos(1, 64, 0), core.below()),
                    sent.stream().filter(p -> p.kind() == GrowthPayload.EMERGE)
                    .map(GrowthPayload::pos).collect(Collectors.toSet()), "the client is sent each part");
            // The old part east of the core, where tier 2 wants nothing, sinks away.
            assertTrue(level.getBlockState(core.relative(Direction.EAST)).isAir());
            // drawn holds the two rising bricks and the sinking east part; the gold part never
            // appears because of the stone-brick filter.
            assertEquals(Set.of(new BlockPos(-1, 64, 0), new BlockPos(1, 64, 0), core.relative(Direction.EAST)), drawn,
                    "and draws them, and the old part sinking");
        } finally {
            GrowthPayload.clientReceive = client;
        }
    }

    /** Issue 12: a turned core's growth clears its own old part, turned with the pattern, and no neighbour's. */
    @Test
    void aTurnedTowerClearsItsOwnOldPartAndNoOther() {
        TestGame game = Addon.start();
        List<GrowthPayload> sent = new ArrayList<>();
        Consumer<GrowthPayload> client = GrowthPayload.clientReceive;
        GrowthPayload.clientReceive = client.andThen(sent::add);
        try {
            ServerLevel level = game.server.overworld();
            // Facing east, the tier 1 part east of the core stands south of it, and tier 2 wants
            // nothing there. The neighbour's part stands east of the core, where an unturned
            // tier 2 would want nothing.
            BlockPos core = new BlockPos(0, 65, 0);
            // The neighbour is one block east and one north, so its south part lands at (1, 65,
            // 0), straight east of the core.
            BlockPos neighbour = core.offset(1, 0, -1);
            for (BlockPos at : List.of(core, neighbour)) {
                level.setBlock(at.below(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(at.relative(Direction.SOUTH), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(at, Addon.TOWER.defaultBlockState().setValue(FacingCoreBlock.FACING, Direction.EAST),
                        Block.UPDATE_ALL);
            }
            game.tick(5);
            Addon.Tower tower = (Addon.Tower) level.getBlockEntity(core);
            // Two apples pay for tier 2 in one use.
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE, 2));
            game.player.gameMode.useItemOn(core, Direction.NORTH, InteractionHand.MAIN_HAND);
            // 200 ticks leave room for the growth to finish.
            game.tick(200);

            // Exactly one SINK goes out, for the part south of the core and none for the
            // neighbour's part.
            assertEquals(List.of(core.relative(Direction.SOUTH)), sent.stream().filter(p -> p.kind() == GrowthPayload.SINK)
                    .map(GrowthPayload::pos).toList(), "the client is told of its own part sinking");
            assertTrue(level.getBlockState(core.relative(Direction.SOUTH)).isAir());
            assertEquals(2, tower.standing());
            assertTrue(tower.isFormed());
            // The block east of the core is the neighbour's part and stays a stone-brick shell.
            assertEquals(Blocks.STONE_BRICKS.defaultBlockState(), ChamberShellBlock.lookAt(level, core.relative(Direction.EAST)));
            // The neighbour stays formed, because its part was not touched.
            assertTrue(((Addon.Tower) level.getBlockEntity(neighbour)).isFormed());
        } finally {
            GrowthPayload.clientReceive = client;
        }
    }
}
