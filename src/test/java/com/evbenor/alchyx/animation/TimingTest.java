/*
 * Parses Timing through its map codec and checks its defaults, its range limits, the rule for
 * minimum levels and the split between machine and miniature. The two helpers wrap the parse so
 * that each test reads either one value or one error message.
 */
package com.evbenor.alchyx.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The timing every effect layer carries: its defaults, its limits and the level rule. */
class TimingTest {
    private static Timing parse(String json) {
        // getOrThrow makes a parse failure fail the test at this call.
        return Timing.MAP_CODEC.codec().parse(JsonParser.parseString(json)).getOrThrow();
    }

    private static String error(String json) {
        // orElseThrow fails the test if the JSON unexpectedly parses.
        return Timing.MAP_CODEC.codec().parse(JsonParser.parseString(json)).error().orElseThrow().message();
    }

    @Test
    void anEmptyTimingAlwaysRunsEveryTickEverywhere() {
        // Defaults are trigger ALWAYS, interval 1, chance 1.0, zero for the fourth field, no
        // minimum levels and where EVERYWHERE.
        assertEquals(new Timing(Trigger.ALWAYS, 1, 1.0f, 0, Map.of(), Timing.Where.EVERYWHERE), parse("{}"));
    }

    @Test
    void intervalAndChanceAreBounded() {
        // The interval must be at least 1, and the chance must lie between 0 and 1.
        assertEquals("Value 0 outside of range [1:2147483647]", error("{\"interval\": 0}"));
        assertEquals("Value 1.5 outside of range [0.0:1.0]", error("{\"chance\": 1.5}"));
    }

    @Test
    void everyMinimumLevelMustBeMet() {
        Timing timing = parse("{\"when\": \"working\", \"min_level\": {\"speed\": 2, \"heat\": 1}}");
        // Every level reads 2, which meets speed 2 and heat 1.
        assertTrue(timing.levelsMet(name -> 2));
        // Heat at 5 passes, but speed at 1 falls short of 2, so the whole check fails.
        assertFalse(timing.levelsMet(name -> name.equals("speed") ? 1 : 5));
    }

    @Test
    void whereSplitsMachineFromMiniature() {
        Timing.Where where = parse("{\"where\": \"machine\"}").where();
        assertTrue(where.machine());
        assertFalse(where.miniature());
        assertFalse(Timing.Where.MINIATURE.machine());
    }
}
