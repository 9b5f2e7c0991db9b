/*
 * Exercises BoxWatch through the network using a resolver registered once for the boxtest:room id,
 * which maps a key to the 3x3x3 cube starting at its position. A client request returns a block
 * box at once: shells show as their disguise, a later block change arrives within eleven ticks
 * along with the figures inside the region, and disconnecting clears the client's boxes. The other
 * tests check that a request after the watch has expired captures the world again rather than
 * reusing an old capture, and that an unresolvable id is answered only when the client says it
 * holds a box. Each test stops the server at the end.
 */
package com.evbenor.alchyx.miniature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.block.entity.ChamberShellBlockEntity;
import com.evbenor.alchyx.client.miniature.Miniatures;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/**
 * JOBS.md 25: the client's {@code Miniatures.request} sends {@code box_request} through the network,
 * and what BoxWatch's own {@code box} / {@code box_figures} handlers keep for the client is checked.
 */
class BoxWatchTest {
    /**
     * The static block registers the resolver under this id before any test sends a request.
     */
    private static final Identifier ROOM = Identifier.fromNamespaceAndPath("boxtest", "room");

    static {
        // An addon's resolver: a key names the 3x3x3 cube above its position.
        BoxWatch.register(ROOM, (watcher, key) ->
                new BoxWatch.Source(key.dimension(), key.pos(), key.pos().offset(2, 2, 2), false, true));
    }

    @Test
    void aRequestedRegionReachesTheClientShowsShellsAsTheirDisguiseFollowsChangesAndGoesOnLogout() {
        TestGame game = TestGame.start();
        ServerLevel level = game.server.overworld();
        // The player stands at (0.5, 64, 0.5), inside the region.
        BlockPos min = new BlockPos(0, 63, 0);
        level.setBlock(min, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos shell = min.offset(1, 0, 0);
        level.setBlock(shell, AlchyXRegistries.CHAMBER_SHELL.get().defaultBlockState(), Block.UPDATE_ALL);
        ((ChamberShellBlockEntity) level.getBlockEntity(shell)).setDisguise(Blocks.GOLD_BLOCK.defaultBlockState());
        GlobalPos key = new GlobalPos(Level.OVERWORLD, min);

        Miniatures.request(ROOM, key);
        BlockBox box = BoxWatch.clientBox(key);
        assertEquals(Blocks.STONE.defaultBlockState(), box.get(0, 0, 0));
        assertEquals(Blocks.GOLD_BLOCK.defaultBlockState(), box.get(1, 0, 0), "the shell as its disguise");

        level.setBlock(min.offset(2, 2, 2), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The change at the far corner (2, 2, 2) is not checked until eleven ticks have passed.
        game.tick(11);
        assertEquals(Blocks.IRON_BLOCK.defaultBlockState(), BoxWatch.clientBox(key).get(2, 2, 2));
        // The only figure is the test player, named Tester, who stands inside the region.
        assertEquals(List.of("Tester"), BoxWatch.clientFigures(key).stream().map(Figure::name).toList());

        game.minecraft.disconnect();
        assertNull(BoxWatch.clientBox(key), "the client forgets its boxes on logout");
        game.server.stop();
    }

    /** Issue 18: a watch that expired leaves no old capture behind for the next ask to be answered with. */
    @Test
    void aRegionAskedForAgainAfterItsWatchExpiredIsCapturedAfresh() {
        TestGame game = TestGame.start();
        GlobalPos key = new GlobalPos(Level.OVERWORLD, new BlockPos(10, 70, 10));
        Miniatures.request(ROOM, key);
        // Three hundred twenty ticks with no further request is long enough for the watch on this
        // key to expire.
        game.tick(320);
        game.server.overworld().setBlock(key.pos(), Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        Miniatures.request(ROOM, key);
        assertEquals(Blocks.GOLD_BLOCK.defaultBlockState(), BoxWatch.clientBox(key).get(0, 0, 0));
        game.server.stop();
    }

    @Test
    void aKeyThatNamesNothingIsAnsweredOnlyWhenTheClientHoldsABox() {
        TestGame game = TestGame.start();
        GlobalPos key = new GlobalPos(Level.OVERWORLD, new BlockPos(5, 5, 5));
        Identifier unknown = Identifier.fromNamespaceAndPath("boxtest", "unknown");
        // The last Request argument says whether the client already holds a box for the key. When
        // it is false, an id with no resolver gets no answer.
        PacketDistributor.deliver(new BoxWatch.Request(unknown, key, false), false, game.player);
        assertNull(BoxWatch.clientBox(key), "repeated asks for an unknown key stay silent");
        // When the client says it holds a box, the answer is an empty box, which replaces the one
        // the client held.
        PacketDistributor.deliver(new BoxWatch.Request(unknown, key, true), false, game.player);
        assertTrue(BoxWatch.clientBox(key).isEmpty(), "a box the client holds is emptied");
        game.server.stop();
    }
}
