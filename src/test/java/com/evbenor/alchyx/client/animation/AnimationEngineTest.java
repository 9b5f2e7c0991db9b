/*
 * Loads a pack whose kiln is flanked by two pistons, a west-facing one on the left and an
 * east-facing one on the right, and ticks five times after placing the core. It then steps the
 * game one tick at a time for 30 ticks, inserting raw iron at tick 10. After each tick it records
 * what the client showed: a lone end-rod particle, sound paths, each piston shell's extended
 * disguise, and a piston head drawn at the left shell. The labels are collected into a map from
 * label to tick numbers, and the timings are checked against the idle, start, work and finish
 * triggers.
 */
package com.evbenor.alchyx.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.IntStream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

import org.junit.jupiter.api.Test;

/** JOBS.md 14, client half: the engine plays a formed kiln's animation as it idles, starts, works and finishes. */
class AnimationEngineTest {
    private static final BlockPos CORE = new BlockPos(0, 65, 0);
    private static final BlockPos LEFT = CORE.offset(-1, 0, 0);
    private static final BlockPos RIGHT = CORE.offset(1, 0, 0);

    @Test
    void effectsFireOnTheirTriggersThroughAnOperation() {
        // The example kiln (from the README's startup script), here with a pattern of two pistons.
        TestGame game = TestGame.start(Path.of("src/test/resources/packs/animated-kiln"));
        ServerLevel level = game.server.overworld();
        level.setBlock(LEFT, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
        level.setBlock(RIGHT, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
        level.setBlock(CORE, BuiltInRegistries.BLOCK.getValue(Identifier.parse("example:kiln")).defaultBlockState(), Block.UPDATE_ALL);
        game.tick(5);
        ClientLevel client = game.minecraft.level;

        // What the client showed, by the ticks it showed it.
        Map<String, List<Integer>> shown = new TreeMap<>();
        for (int t = 0; t < 30; t++) {
            // Idle for 10 ticks, then one cook of 10 ticks, then idle again.
            if (t == 10) ((ScriptedCoreBlockEntity) level.getBlockEntity(CORE)).setItem(0, new ItemStack(Items.RAW_IRON));
            game.tick(1);
            List<String> now = new ArrayList<>();
            // Only a list holding exactly one end-rod entry counts, so a tick that also shows
            // other particles is not recorded as an end-rod tick.
            if (client.particles.equals(List.of(ParticleTypes.END_ROD))) now.add("end_rod");
            client.sounds.forEach(sound -> now.add(sound.location().getPath()));
            if (extended(client, LEFT)) now.add("left swapped");
            if (extended(client, RIGHT)) now.add("right stepped");
            // The head is looked for in the frame the renderer drew last, among moving blocks at
            // the left shell's position.
            if (game.minecraft.gameRenderer.lastFrame.level().movingBlocks.stream()
                    .anyMatch(block -> block.blockPos.equals(LEFT) && block.blockState.is(Blocks.PISTON_HEAD))) now.add("head drawn");
            for (String what : now) shown.computeIfAbsent(what, key -> new ArrayList<>()).add(t);
        }

        List<Integer> rod = shown.get("end_rod");
        assertEquals(6, rod.size());
        // Six samples spaced 5 apart means the idle effect kept its rhythm throughout, even during
        // the cook.
        for (int i = 1; i < rod.size(); i++) assertEquals(5, rod.get(i) - rod.get(i - 1), "always, every 5 ticks: " + rod);
        assertEquals(List.of(10), shown.get("block.piston.extend"), "the start sound, once");
        assertEquals(List.of(20), shown.get("block.piston.contract"), "the finish sound, the recipe's 10 ticks later");
        // `ticks(10, 15)` is ticks 10 to 14. The left swap and the drawn head share those ticks.
        assertEquals(ticks(10, 15), shown.get("left swapped"), "the move swaps the look while its 4 keyframe ticks run");
        assertEquals(ticks(10, 15), shown.get("head drawn"));
        // This covers ticks 15 to 20, so the right shell is still extended on the tick the
        // contract sound plays.
        assertEquals(ticks(15, 21), shown.get("right stepped"), "the second step from half the progress to the finish");
    }

    /**
     * Reads the `EXTENDED` property of the client block entity's disguise state from its model
     * data.
     */
    private static boolean extended(ClientLevel client, BlockPos shell) {
        return ((ChamberShellBlockEntity) client.getBlockEntity(shell)).getModelData()
                .get(ChamberShellBlockEntity.DISGUISE).getValue(PistonBaseBlock.EXTENDED);
    }

    /**
     * The range is half-open: `ticks(10, 15)` gives [10, 11, 12, 13, 14].
     */
    private static List<Integer> ticks(int from, int to) {
        return IntStream.range(from, to).boxed().toList();
    }
}
