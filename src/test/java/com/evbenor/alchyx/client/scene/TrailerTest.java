/*
 * Drives the client's /trailer command end to end. The command lists the test:tour trailer, plays
 * it, and checks partway through that the camera entity is a Marker that moves, that an on-screen
 * text shows, and that a scripted cue has placed a block. When the trailer is over, it is no
 * longer playing and the camera is back on the player. A second test stops a playing trailer and
 * checks the failure feedback for an id that has no trailer.
 */
package com.evbenor.alchyx.client.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** JOBS.md 16: the client's /trailer command lists, plays, stops and refuses trailers from assets/<ns>/trailers/. */
class TrailerTest {
    @Test
    void aTrailerPlaysToItsEndMovingTheCameraRunningCuesAndShowingTexts() {
        TestGame game = TestGame.start();
        game.run("/trailer list");
        assertTrue(game.feedback.getLast().contains("test:tour"), game.feedback.getLast());

        game.run("/trailer play test:tour");
        // The trailer lasts 2 s, which is 40 ticks at 20 ticks a second. The 5 + 10 + 30 ticks
        // this test runs take it past its end.
        assertEquals("Playing trailer test:tour (2 s)", game.feedback.getLast());
        // While the trailer plays, the camera is a Marker entity rather than the player.
        Marker camera = assertInstanceOf(Marker.class, game.minecraft.getCameraEntity());
        game.tick(5);
        Vec3 early = camera.position();
        assertTrue(game.frame(0, 0).gui().texts.contains("A tour of the works"));
        game.tick(10);
        assertNotEquals(early, camera.position(), "the camera moves along the shot");
        // By tick 15 the trailer's cue has set gold at 3 64 3 on the server.
        assertTrue(game.server.overworld().getBlockState(new BlockPos(3, 64, 3)).is(Blocks.GOLD_BLOCK), "the cue ran");

        game.tick(30);
        assertFalse(TrailerPlayer.playing());
        // Once playback ends, the camera returns to the client player.
        assertSame(game.minecraft.player, game.minecraft.getCameraEntity());
    }

    @Test
    void stopEndsATrailerAndAnUnknownIdIsRefused() {
        TestGame game = TestGame.start();
        game.run("/trailer play test:tour");
        // The trailer stops at once, without any ticks running.
        game.run("/trailer stop");
        assertFalse(TrailerPlayer.playing());

        game.run("/trailer play test:nothing");
        // The refusal is reported as failure feedback, and nothing starts playing.
        assertEquals("[failure] No trailer test:nothing", game.feedback.getLast());
    }
}
