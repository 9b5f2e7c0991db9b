/*
 * Registers a test core block and its block entity type in static fields, the way an addon would,
 * with a block entity that reports one look meter. The test places the core in the world and
 * stands the player 2.5 blocks north of it. Facing away, the GUI texts lack the meter. Facing the
 * core, the texts include the block's name and the meter's "30 mana" line.
 */
package com.evbenor.alchyx.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.block.FacingCoreBlock;
import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** JOBS.md 11: looking at a core shows its name and its look meters next to the crosshair. */
class LookMetersTest {
    /** An addon's core with one meter, as an addon mod would make it. */
    private static final Block GAUGE = BuiltInRegistries.BLOCK.register(Identifier.parse("test:gauge"),
            new FacingCoreBlock(BlockBehaviour.Properties.of()) {
                @Override
                public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                    return new Gauge(pos, state);
                }
            });
    /**
     * This must be initialised after `GAUGE` because the type is built from that block, and static
     * fields initialise in textual order. `Gauge` instances read it only when created, by which
     * time both fields are set.
     */
    private static final BlockEntityType<Gauge> GAUGE_BE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(
            Identifier.parse("test:gauge"), new BlockEntityType<>(Gauge::new, false, GAUGE));

    @Test
    void theCrosshairOnACoreShowsItsMeters() {
        TestGame game = TestGame.start();
        game.server.overworld().setBlock(new BlockPos(20, 65, 20), GAUGE.defaultBlockState(), Block.UPDATE_ALL);
        LocalPlayer player = game.minecraft.player;
        // The player stands at z 17.5, 3 blocks short of the block's centre. Feet at y 64 put the
        // eyes inside the block's height range of 65 to 66.
        player.setPos(20.5, 64, 17.5);
        // A yaw of 180 faces north, toward negative z, which points away from the core.
        player.setYRot(180);
        assertFalse(game.frame(0, 0).gui().texts.contains("30 mana"), "no card while looking away");

        // A yaw of 0 faces south, toward positive z, straight at the core.
        player.setYRot(0);
        List<String> texts = game.frame(0, 0).gui().texts;
        assertTrue(texts.contains(GAUGE.getName().getString()), texts.toString());
        assertTrue(texts.contains("30 mana"), texts.toString());
    }

    private static final class Gauge extends MultiblockCoreBlockEntity {
        Gauge(BlockPos pos, BlockState state) {
            super(GAUGE_BE, pos, state);
        }

        /**
         * The pattern id reuses the block's own id.
         */
        @Override
        public Identifier patternId() {
            return Identifier.parse("test:gauge");
        }

        @Override
        protected String machineName() {
            return "Gauge";
        }

        @Override
        public void lookMeters(List<LookMeter> out) {
            // The card's text line "30 mana" is built from this meter's value of 30 and its "mana"
            // label.
            out.add(new LookMeter(30, 120, 0xFF3080FF, Component.literal("mana")));
        }
    }
}
