/*
 * Checks the block-look helpers on a piston head. STATE turns a JSON object into a map of strings,
 * and matches compares a block state with such a map. apply sets whichever entries parse, while
 * CODEC builds a state from the block's default and reports a bad value as an error. Each test
 * parses JSON with Gson and reads the codec's result directly, either its value or its error
 * message.
 */
package com.evbenor.alchyx.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.PistonType;

import org.junit.jupiter.api.Test;

/** The rules of a block look that targets, keyframes, swaps and state steps rest on. */
class BlockLookTest {
    @Test
    void stateValuesMayBeStringsBooleansOrInts() {
        // Booleans and ints come back as their string forms, so true becomes "true" and 2 becomes
        // "2", the same text a block property would use for them.
        var state = BlockLook.STATE.parse(JsonParser.parseString("{\"facing\": \"up\", \"short\": true, \"level\": 2}"));
        assertEquals(Map.of("facing", "up", "short", "true", "level", "2"), state.getOrThrow());
        // An array is none of the three allowed kinds, so the parse fails instead of turning the
        // list into a string.
        assertFalse(BlockLook.STATE.parse(JsonParser.parseString("{\"level\": [2]}")).isSuccess());
    }

    @Test
    void matchesNeedsEveryNamedPropertyWithThatValue() {
        BlockState head = Blocks.PISTON_HEAD.defaultBlockState().setValue(BlockStateProperties.SHORT, true);
        // An empty map asks for nothing, so any state matches it.
        assertTrue(BlockLook.matches(head, Map.of()));
        // "type" was never set here, yet "normal" matches because it is the piston head's default
        // type; every entry in the map is checked.
        assertTrue(BlockLook.matches(head, Map.of("short", "true", "type", "normal")));
        assertFalse(BlockLook.matches(head, Map.of("short", "false")));
        // A property the block lacks never matches.
        assertFalse(BlockLook.matches(head, Map.of("lit", "true")));
    }

    @Test
    void applySetsWhatParsesAndBuildStartsFromTheDefaultState() {
        BlockState head = Blocks.PISTON_HEAD.defaultBlockState();
        // With nothing to apply, the very same instance comes back, not just an equal copy.
        assertSame(head, BlockLook.apply(head, Map.of()));
        // "sideways" is no facing value and a piston head has no "lit" property, so apply drops
        // both without complaint and only short=true lands.
        BlockState applied = BlockLook.apply(head, Map.of("short", "true", "facing", "sideways", "lit", "true"));
        assertEquals(head.setValue(BlockStateProperties.SHORT, true), applied);

        BlockLook sticky = BlockLook.CODEC.parse(JsonParser.parseString(
                "{\"block\": \"minecraft:piston_head\", \"state\": {\"type\": \"sticky\"}}")).getOrThrow();
        // build starts from the piston head's default state, so only the type differs from it.
        assertEquals(head.setValue(BlockStateProperties.PISTON_TYPE, PistonType.STICKY), sticky.build());
        // Unlike apply, the codec refuses a bad value, and its message names the value, the
        // property and the block.
        assertEquals("\"long\" is not a valid value of type for minecraft:piston_head", BlockLook.CODEC.parse(JsonParser.parseString(
                "{\"block\": \"minecraft:piston_head\", \"state\": {\"type\": \"long\"}}")).error().orElseThrow().message());
    }
}
