/*
 * Starts a game with the example data pack and checks what MultiblockPatterns holds. The altar
 * pattern is loaded, the broken one is missing, and the client copy has the same ids as the
 * server. The broken file is then parsed again with MultiblockPattern.CODEC to check the exact
 * error it produces, and an inline JSON pattern with two core cells checks the one-core rule.
 */
package com.evbenor.alchyx.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbenor.alchyx.TestGame;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** JOBS.md 2: patterns are loaded and checked, the broken one refused, and the set sent to the client. */
class MultiblockPatternsTest {
    private static final Identifier ALTAR = Identifier.fromNamespaceAndPath("example", "altar");

    @Test
    void loadsTheValidPatternRefusesTheBrokenOneAndSendsThemToTheClient() throws Exception {
        TestGame.start(TestGame.EXAMPLE);

        assertNotNull(MultiblockPatterns.get(ALTAR));
        assertNull(MultiblockPatterns.get(Identifier.fromNamespaceAndPath("example", "broken")));
        assertEquals(MultiblockPatterns.ids(), MultiblockPatterns.client().keySet());

        // The path is relative to the working directory, so the test must be run from the project
        // root.
        String broken = Files.readString(Path.of("example/datapack/data/example/multiblock/broken.json"));
        String reason = MultiblockPattern.CODEC.parse(JsonParser.parseString(broken)).error().orElseThrow().message();
        assertEquals("\"layers\" row \"S\" in layer 1 is not 2 characters long", reason);
    }

    @Test
    void aPatternNeedsExactlyOneCore() {
        // Both cells of the single row are the C key, which is marked as core, so the grid has two
        // cores.
        String twoCores = """
                {"core": "minecraft:gold_block", "layers": [["CC"]], "key": {"C": {"core": true}}}""";
        String reason = MultiblockPattern.CODEC.parse(JsonParser.parseString(twoCores)).error().orElseThrow().message();
        assertEquals("the grid must contain exactly one core (\"core\": true), found 2", reason);
    }
}
