/*
 * Covers scene walks and return points using the test addon's hall scene. The first test replaces
 * the client's walk starter so it can capture the order, and checks that the walking player has no
 * physics and takes no wall damage. Arrival counts only when the reported anchor matches, and the
 * static hook is restored afterwards. The second test lets the real client walk over a stone
 * floor, and arrival fires only after several ticks, with both sides at the target spot. The third
 * test keeps a return point, sends the player back to it once, and checks that the next send-back
 * goes to spawn.
 */
package com.evbenor.alchyx.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.addon.Addon;
import com.evbenor.alchyx.util.ReturnPoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

/** JOBS.md 26: a scene walk is ordered, held safe, walked by the client, and ends in the scene's arrive handler; return points. */
class WalkScenesTest {
    private static final Identifier SCENE = Addon.id("hall");

    @Test
    void aWalkIsSentHeldAndArrives() {
        TestGame game = Addon.start();
        ServerPlayer player = game.player;
        List<WalkScenes.WalkPayload> orders = new ArrayList<>();
        List<BlockPos> arrived = new ArrayList<>();
        // clientStart is static, so the original is saved here and restored in the finally block;
        // otherwise the other tests would not walk.
        Consumer<WalkScenes.WalkPayload> client = WalkScenes.clientStart;
        WalkScenes.clientStart = orders::add;
        try {
            BlockPos anchor = new BlockPos(4, 64, 4);
            WalkScenes.onArrive(SCENE, (who, at) -> arrived.add(at));

            // The arguments are the scene, the anchor, the target position, a yaw of 180, the two
            // corners of the walk area, and one trailing value that the payload carries as a list.
            WalkScenes.walk(player, SCENE, anchor, new Vec3(4.5, 64, 2.5), 180, anchor.offset(-2, 0, -2), anchor.offset(2, 3, 2), 7);
            assertEquals(new WalkScenes.WalkPayload(SCENE, anchor, 4.5, 64, 2.5, 180, anchor.offset(-2, 0, -2),
                    anchor.offset(2, 3, 2), List.of(7)), orders.getFirst());
            // The effects of the walk are checked only after one tick.
            game.tick(1);
            assertTrue(player.noPhysics);
            assertFalse(player.hurtServer(player.level(), new DamageSource(DamageTypes.IN_WALL), 1), "no suffocation on the way");

            // The client reports where it arrived; a report for another anchor does not count.
            ClientPacketDistributor.sendToServer(new WalkScenes.ArrivePayload(SCENE, anchor.above()));
            assertTrue(WalkScenes.walking(player));
            ClientPacketDistributor.sendToServer(new WalkScenes.ArrivePayload(SCENE, anchor));
            assertEquals(List.of(anchor), arrived);
            assertFalse(WalkScenes.walking(player));
        } finally {
            WalkScenes.clientStart = client;
        }
    }

    @Test
    void theClientWalksThePlayerToTheSpotAndTheServerHearsOfIt() {
        TestGame game = Addon.start();
        BlockPos anchor = new BlockPos(4, 64, 4);
        // The walk area's bottom layer at y = 63 is filled with stone so the client has a floor to
        // walk on.
        for (BlockPos floor : BlockPos.betweenClosed(new BlockPos(-2, 63, -2), new BlockPos(6, 63, 6))) {
            game.server.overworld().setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        List<BlockPos> arrived = new ArrayList<>();
        WalkScenes.onArrive(SCENE, (who, at) -> arrived.add(at));

        WalkScenes.walk(game.player, SCENE, anchor, new Vec3(4.5, 64, 2.5), 180, new BlockPos(-2, 63, -2), new BlockPos(6, 66, 6));
        game.tick(10);
        // After ten ticks the player has not arrived yet. Forty more ticks are enough for arrival.
        assertTrue(arrived.isEmpty(), "it takes some steps");
        game.tick(40);
        assertEquals(List.of(anchor), arrived);
        assertEquals(new Vec3(4.5, 64, 2.5), game.minecraft.player.position());
        assertEquals(new Vec3(4.5, 64, 2.5), game.player.position(), "the server has the client's move");
    }

    @Test
    void aKeptSpotSendsThePlayerBackOnceThenTheSpawnDoes() {
        TestGame game = Addon.start();
        ServerPlayer player = game.player;
        player.teleportTo(player.level(), 10, 70, -5, Set.of(), 90, 0, true);
        ReturnPoints.keep(player, "hall");
        // The player is moved away so that the send-back below has to move them.
        player.teleportTo(player.level(), 40, 64, 40, Set.of(), 0, 0, true);

        // With a kept point, the player gets back both its position and its yaw of 90, and the
        // point is then removed.
        ReturnPoints.sendBack(player, "hall", null);
        assertEquals(new Vec3(10, 70, -5), player.position());
        assertEquals(90, player.getYRot());
        assertFalse(ReturnPoints.has(player, "hall"));

        // With no point left, the same call sends the player to the spawn at (0.5, 64, 0.5).
        ReturnPoints.sendBack(player, "hall", null);
        assertEquals(new Vec3(0.5, 64, 0.5), player.position());
    }
}
