/*
 * Places a farm core on stone bricks with cobblestone one and three blocks east, then ticks the
 * game and checks two records of the same work. The server block entity's `moments` list shows
 * each swing and break in order, and both cobblestones become air. The client copy's `drawn`
 * moments are then checked for the worker's heading, its eased walk along x, and the number of
 * work ticks at each stand. The server record and the client drawing must agree on the stands at x
 * = 1 and x = 3.
 */
package com.evbenor.alchyx.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.client.animation.Errands;
import com.evbenor.alchyx.client.animation.Figures;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md 21: a worker core runs one errand after another, each moment in its time, and the client draws its worker on them. */
class WorkerCoreTest {
    @Test
    void theWorkerSwingsThenBreaksEachCobblestoneInItsField() {
        Figures.register(Addon.id("farmer"), Addon.Farm.FARMER);
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        BlockPos core = new BlockPos(0, 65, 0);
        level.setBlock(core.below(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core.offset(1, 0, 0), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        // The number in each moment name is the stand's x offset: the cobblestone at offset 1
        // gives "swing 1" and "break 1", and the one at offset 3 gives the "3" moments, which also
        // become the x keys 1f and 3f checked on the client.
        level.setBlock(core.offset(3, 0, 0), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core, Addon.FARM.defaultBlockState(), Block.UPDATE_ALL);
        Addon.Farm farm = (Addon.Farm) level.getBlockEntity(core);

        // After 12 ticks only the first swing is recorded; the further 30 ticks, 42 in all, are
        // enough for both stands to be swung at and broken.
        game.tick(12);
        assertEquals(List.of("swing 1"), farm.moments, "the first moment comes after the walk and a quarter of the work");
        game.tick(30);
        assertEquals(List.of("swing 1", "break 1", "swing 3", "break 3"), farm.moments);
        assertTrue(level.getBlockState(core.offset(1, 0, 0)).isAir());
        assertTrue(level.getBlockState(core.offset(3, 0, 0)).isAir());
        // The four travel ticks match the four x samples at drawn indices 2 to 5, which end on the
        // first stand at x = 1.
        assertEquals(4, farm.travelTicks());

        // The client draws the farmer (the addon's coded figure) where the errands take it.
        List<Errands.Moment> drawn = ((Addon.Farm) game.minecraft.level.getBlockEntity(core)).drawn;
        // Three steps of -30 take the heading from 0 to -90, a quarter turn, at one drawn moment
        // per tick.
        assertEquals(List.of(0f, -30f, -60f, -90f), drawn.subList(0, 4).stream().map(Errands.Moment::heading).toList(),
                "it turns toward its first stand at 30 degrees a tick");
        // These samples are symmetric about the halfway point (0.15625 + 0.84375 = 1), which is
        // what an ease-in-out curve gives. They overlap the last two turning samples at indices 2
        // and 3.
        assertEquals(List.of(0.15625f, 0.5f, 0.84375f, 1f), drawn.subList(2, 6).stream().map(Errands.Moment::x).toList(),
                "and walks there, easing in and out");
        // Only moments with a work value of zero or more are counted, grouped by x, so each stand
        // must show exactly 10 working moments.
        assertEquals(Map.of(1f, 10L, 3f, 10L), drawn.stream().filter(moment -> moment.work() >= 0)
                .collect(Collectors.groupingBy(Errands.Moment::x, Collectors.counting())), "it works 10 ticks at each stand");
    }
}
