package com.evbenor.alchyx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md 19: an addon's legacy parts count as structure parts; its piston's head is the one used. */
class AlchyXApiTest {
    @Test
    void legacyPartsStandInTheStructureAndRegisteredPistonHeadsAreUsed() {
        TestGame game = Addon.start();
        ServerLevel level = game.server.overworld();
        BlockPos core = new BlockPos(0, 65, 0);
        level.setBlock(core.below(), Addon.OLD_CASING.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core, Addon.VAULT.defaultBlockState(), Block.UPDATE_ALL);
        MultiblockCoreBlockEntity vault = (MultiblockCoreBlockEntity) level.getBlockEntity(core);
        game.tick(1);
        assertNotNull(vault.getStructureProblem());

        AlchyXApi.registerLegacyPart(state -> state.is(Addon.OLD_CASING));
        vault.requestStructureCheck();
        game.tick(1);
        assertNull(vault.getStructureProblem());

        AlchyXApi.registerPistonHead(Addon.PISTON, Addon.PISTON_HEAD::defaultBlockState);
        assertEquals(Addon.PISTON_HEAD.defaultBlockState(), AlchyXApi.pistonHeadFor(Addon.PISTON.defaultBlockState()));
        assertEquals(Blocks.PISTON_HEAD.defaultBlockState(), AlchyXApi.pistonHeadFor(Blocks.PISTON.defaultBlockState()));
    }
}
