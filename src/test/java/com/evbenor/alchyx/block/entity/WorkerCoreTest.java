package com.evbenor.alchyx.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md 21, server half: a worker core runs one errand after another, each moment in its time. */
class WorkerCoreTest {
    @Test
    void theWorkerSwingsThenBreaksEachCobblestoneInItsField() {
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        BlockPos core = new BlockPos(0, 65, 0);
        level.setBlock(core.below(), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core.offset(1, 0, 0), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core.offset(3, 0, 0), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core, Addon.FARM.defaultBlockState(), Block.UPDATE_ALL);
        Addon.Farm farm = (Addon.Farm) level.getBlockEntity(core);

        game.tick(12);
        assertEquals(List.of("swing 1"), farm.moments, "the first moment comes after the walk and a quarter of the work");
        game.tick(30);
        assertEquals(List.of("swing 1", "break 1", "swing 3", "break 3"), farm.moments);
        assertTrue(level.getBlockState(core.offset(1, 0, 0)).isAir());
        assertTrue(level.getBlockState(core.offset(3, 0, 0)).isAir());
        assertEquals(4, farm.travelTicks());
    }
}
