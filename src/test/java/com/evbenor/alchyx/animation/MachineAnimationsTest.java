/*
 * Starts the test game on a data pack of animations and checks the whole load from the log to the
 * client. It captures stderr to see which machines loaded, which animation was skipped for having
 * no matching multiblock pattern, and which file failed to parse over an unknown block property.
 * It then reads the surviving animation back from ClientAnimations and compares it with the
 * server's resolved list.
 */
package com.evbenor.alchyx.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** JOBS.md 14, data half: animations loaded, joined to their pattern, sent to the client. */
class MachineAnimationsTest {
    /**
     * Pack root handed to TestGame.start; the test expects anim:press, anim:orphan and anim:broken
     * in it.
     */
    private static final Path PACK = Path.of("src/test/resources/packs/animation");

    @Test
    void loadsJoinsAndSendsTheAnimationsSkippingTheOrphanAndRefusingTheBrokenFile() {
        // The log is the pack author's view of what loaded, so the test reads it.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each printed line land in the buffer before the buffer is read.
        System.setErr(new PrintStream(log, true));
        try {
            // Loading, logging and the send to the client all happen inside start, so stderr is
            // captured around this one call.
            TestGame.start(PACK);
        } finally {
            // Restored in finally, so a failing start still puts stderr back for later tests.
            System.setErr(err);
        }
        // Both anim:orphan and anim:press count as loaded, and orphan is dropped only later when
        // joined to patterns; anim:broken never loads. On a failure the supplier prints the whole
        // log.
        assertTrue(log.toString().contains("loaded animations for 2 machine(s): [anim:orphan, anim:press]"), log::toString);
        assertTrue(log.toString().contains("animation for anim:orphan skipped: no multiblock pattern with that id"));
        assertTrue(log.toString().contains("Couldn't parse data file 'anim:broken' from 'anim:machine_animation/broken.json': "
                + "block minecraft:piston_head has no property \"lit\""));

        // What the client holds came through the machine_animations payload's bytes.
        ResolvedAnimation press = ClientAnimations.get(Identifier.fromNamespaceAndPath("anim", "press"));
        assertEquals(Optional.of(Direction.NORTH), press.front());
        assertEquals(new BlockPos(0, 1, 0), press.anchors().get("top"));
        // Effects keep their order from the file, so index 2 is the block_move.
        assertEquals(List.of("particle", "sound", "block_move", "block_state"), press.effects().stream().map(Effect::type).toList());
        Effect.BlockMove move = (Effect.BlockMove) press.effects().get(2);
        // The drawn block look carries short=true as a string, just as STATE parses it.
        assertEquals("true", move.draw().orElseThrow().state().get("short"));
        // Keyframe times arrive as given, 0 and 10.
        assertEquals(List.of(0.0f, 10.0f), move.keyframes().stream().map(Keyframe::t).toList());
        // The server's resolved list holds only press, equal to what the client decoded.
        assertEquals(MachineAnimations.resolved(), List.of(press));
        // The skipped orphan never reaches the client.
        assertNull(ClientAnimations.get(Identifier.fromNamespaceAndPath("anim", "orphan")));
    }
}
