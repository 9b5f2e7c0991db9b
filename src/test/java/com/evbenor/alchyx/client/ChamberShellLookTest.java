/*
 * Places four chamber shells, disguised as oak planks, a water cauldron, hidden stone and an
 * extended upward piston, then reads what one client frame drew for each. The shell state resolves
 * to a `DisguiseModel` whose own particle texture is the chamber shell's, yet the drawn parts are
 * the disguise's model. A hidden shell draws no parts, the cauldron keeps its own tint, and the
 * piston's head shows up as a moving block. Setting a tint on the server block entity and sending
 * an update then changes the tint drawn in the next frame.
 */
package com.evbenor.alchyx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.block.ChamberShellBlock;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

import org.junit.jupiter.api.Test;

/** JOBS.md 15: shells are drawn through the disguise model type, with their disguise's tints and piston heads. */
class ChamberShellLookTest {
    @Test
    void shellsDrawTheirDisguiseTintsAndPistonHead() {
        TestGame game = TestGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos planks = new BlockPos(0, 64, 5);
        BlockPos cauldron = new BlockPos(1, 64, 5);
        BlockPos hidden = new BlockPos(2, 64, 5);
        BlockPos piston = new BlockPos(3, 64, 5);
        ChamberShellBlock.place(level, planks, Blocks.OAK_PLANKS.defaultBlockState());
        ChamberShellBlock.place(level, cauldron, Blocks.WATER_CAULDRON.defaultBlockState());
        // The trailing `true` marks this shell as hidden, so the frame holds an empty part list
        // for it.
        ChamberShellBlock.place(level, hidden, Blocks.STONE.defaultBlockState(), true);
        ChamberShellBlock.place(level, piston, Blocks.PISTON.defaultBlockState()
                .setValue(PistonBaseBlock.EXTENDED, true).setValue(PistonBaseBlock.FACING, Direction.UP));

        GameRenderer.Frame frame = game.frame(0, 0);
        BlockStateModelSet models = game.minecraft.getModelManager().getBlockStateModelSet();
        DisguiseModel shell = assertInstanceOf(DisguiseModel.class, models.get(level.getBlockState(planks)));
        assertEquals(AlchyX.id("block/chamber_shell"), shell.particleMaterial().sprite().contents(), "the fallback model's texture");
        // The planks shell draws exactly one part, the model of plain oak planks.
        assertEquals(List.of(models.get(Blocks.OAK_PLANKS.defaultBlockState())), frame.blocks().get(planks).parts());
        assertEquals(List.of(), frame.blocks().get(hidden).parts());
        // Tints are compared as full ARGB ints, with the alpha byte at FF.
        assertEquals(IntList.of(0xFF3F76E4), frame.blocks().get(cauldron).tints(), "the water cauldron's own tint");
        // The head is looked for one block above the piston among moving blocks, not as a placed
        // block, since only the base is in the world.
        assertTrue(frame.level().movingBlocks.stream()
                .anyMatch(head -> head.blockPos.equals(piston.above()) && head.blockState.is(Blocks.PISTON_HEAD)));

        ((ChamberShellBlockEntity) level.getBlockEntity(cauldron)).setTint(0xFFFF8000);
        // The tint changes only on the server-side entity, so the update is sent to clients before
        // a new frame is taken; the tint it reads must come from that sync.
        level.sendBlockUpdated(cauldron, level.getBlockState(cauldron), level.getBlockState(cauldron), Block.UPDATE_CLIENTS);
        assertEquals(IntList.of(0xFFFF8000), game.frame(0, 0).blocks().get(cauldron).tints(), "a set tint replaces it");
    }
}
